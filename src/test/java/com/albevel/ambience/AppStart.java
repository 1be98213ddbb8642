/*
 * Drives one launch of the app under Robolectric. registerStore binds the billing intent to a
 * store object, launch follows the launcher activity's hand-off to the next activity, idle
 * advances the main looper, and picture renders a view into a PNG. start calls them in that order,
 * so the store is bound before any activity can ask for it.
 */
package com.albevel.ambience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users do, from the launcher, in Robolectric (the host here), and writes
 * pictures of the screen and of the open dialog. Run by README's start command, not by the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The host's part: the app store's billing service answers Checkout's bind intent. */
    static void registerStore(Application app, InAppBillingStandIn store) {
        // Any bindService call with this action and package is answered with the given object as
        // the binder, under the given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingStandIn.BIND_ACTION).setPackage(InAppBillingStandIn.PACKAGE),
                new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()), store);
    }

    /** Resolves the package's launcher intent, starts that activity and the one it hands on to. */
    static Activity launch(Application app) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; the launcher activity
        // starts its successor during that sequence.
        Activity first = Robolectric.buildActivity(launcher, intent).setup().get();
        // Pops the intent the first activity started; if it started none, this is null and the
        // next line throws.
        Intent next = shadowOf(first).getNextStartedActivity();
        Class<? extends Activity> main = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the second activity with that same intent, so any extras the launcher passed
        // reach it.
        return Robolectric.buildActivity(main, next).setup().get();
    }

    static void idle(int millis) {
        // Advances in steps of 10 ms, so 500 runs 50 steps and any remainder under 10 is dropped:
        // 15 advances only 10 ms.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void picture(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerStore(app, new InAppBillingStandIn());
        Activity activity = launch(app);
        idle(500);
        picture(activity.getWindow().getDecorView(), new File("target/screen.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so it is pictured only while it is
        // showing.
        if (dialog != null && dialog.isShowing()) {
            picture(dialog.getWindow().getDecorView(), new File("target/screen-dialog.png"));
        }
    }
}
