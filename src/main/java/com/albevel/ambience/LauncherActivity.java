package com.albevel.ambience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity the launcher and the notification start. It hands on to MainActivity, which reads
 * pref_extra_tag itself, and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
