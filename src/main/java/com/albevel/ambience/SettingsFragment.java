/*
 * Shows the settings from R.xml.settings and keeps them in step with the app's own preferences
 * file, which uses Const keys. onActivityCreated reads the keys from resources and calls
 * syncPreferenceScreen to copy the stored values into the widgets. While the fragment is resumed,
 * onSharedPreferenceChanged copies each change back into the app file and applies volume changes
 * to the music stream. Menu, font, size and night-mode changes also restart MainActivity through
 * restart. The static key fields must be set before the listener fires, and the lifecycle order
 * guarantees this.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "SETTINGS";
    public static final String ARG_INT = "ARG_INT";

    public int mArg;

    /**
     * These statics are shared by all instances and are assigned in onActivityCreated. They stay
     * null until then, and onSharedPreferenceChanged, syncPreferenceScreen and restart depend on
     * them.
     */
    private static AppCompatActivity mActivity;
    private static String MENU_KEY;
    private static String FONT_KEY;
    private static String SIZE_KEY;
    private static String ANIM_KEY;
    private static String MODE_KEY;
    private static String VOLS_KEY;

    /**
     * The music volume read in syncPreferenceScreen. It is the fallback when the screen's
     * preferences hold no value for VOLS_KEY.
     */
    private static int mDefaultVolume;

    private View mRootView;
    private SharedPreferences mPrefs;

    /**
     * The argument is stored in the Bundle and read back into mArg in onCreateView.
     */
    public static SettingsFragment newInstance(int arg) {
        SettingsFragment f = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INT, arg);
        f.setArguments(args);
        return f;
    }

    /**
     * Left empty because the preferences are added in onCreateView instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mArg = args.getInt(ARG_INT);
        }

        // Adds the preferences before super.onCreateView builds the list view for them.
        addPreferencesFromResource(R.xml.settings);

        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (AppCompatActivity) getActivity();
        mPrefs = mActivity.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);

        mActivity.setTitle(R.string.settings_title);
        ActionBar actionBar = mActivity.getSupportActionBar();
        // Passing null to setHomeAsUpIndicator restores the theme's default up arrow.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        MENU_KEY = getString(R.string.settings_menu_anim_key);
        FONT_KEY = getString(R.string.settings_text_font_key);
        SIZE_KEY = getString(R.string.settings_text_size_key);
        ANIM_KEY = getString(R.string.settings_image_anim_key);
        MODE_KEY = getString(R.string.settings_night_mode_key);
        VOLS_KEY = getString(R.string.settings_env_sound_key);

        boolean isDarkMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);

        // The background follows the night-mode value stored in the app's own preferences file.
        mRootView.setBackgroundResource(isDarkMode ? R.drawable.background_dark : R.drawable.background);

        // Must run after the keys above are set, because it finds each preference by its key.
        syncPreferenceScreen();
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the requested drawable and always installs a transparent divider.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        // Always forces a divider height of 0.
        super.setDividerHeight(0);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause, so changes made while the
        // fragment is paused are not copied.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        // ListPreference stores its value as a string, so the menu entry is parsed to an int
        // before it is stored. For example, "0" becomes 0.
        if (key.equals(MENU_KEY)) {
            int menu = Integer.parseInt(sharedPreferences.getString(MENU_KEY, "0"));
            mPrefs.edit().putInt(Const.PREF_MENU_TYPE, menu).commit();
            restart();
        }

        if (key.equals(FONT_KEY)) {
            String font = sharedPreferences.getString(FONT_KEY, Const.PREF_DEF_TFONT);
            mPrefs.edit().putString(Const.PREF_TEXT_FONT, font).commit();
            restart();
        }

        if (key.equals(SIZE_KEY)) {
            // The default is "18", from TEXT_SIZE_LARGE, and it is parsed the same way as the menu
            // value.
            int size = Integer.parseInt(sharedPreferences.getString(SIZE_KEY, String.valueOf(TextConfig.TEXT_SIZE_LARGE)));
            mPrefs.edit().putInt(Const.PREF_TEXT_SIZE, size).commit();
            restart();
        }

        // Unlike the other appearance settings, a change to image animation is stored without a
        // restart.
        if (key.equals(ANIM_KEY)) {
            boolean isAnim = sharedPreferences.getBoolean(ANIM_KEY, true);
            mPrefs.edit().putBoolean(Const.PREF_IMAGE_MOD, isAnim).commit();
        }

        if (key.equals(MODE_KEY)) {
            boolean isDarkMode = sharedPreferences.getBoolean(MODE_KEY, false);
            mPrefs.edit().putBoolean(Const.PREF_NIGHT_MOD, isDarkMode).commit();
            restart();
        }

        // The new volume is stored and applied to the music stream at once. Flags 0 mean the
        // system volume UI is not shown.
        if (key.equals(VOLS_KEY)) {
            int vol = sharedPreferences.getInt(VOLS_KEY, mDefaultVolume);
            mPrefs.edit().putInt(Const.PREF_AUDIO_VOL, vol).commit();
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        }
    }

    /**
     * Copies in the opposite direction, from the app file into the widgets. It runs from
     * onActivityCreated, before onResume registers the listener. So the values that setValue and
     * setChecked persist here do not trigger onSharedPreferenceChanged or its restarts.
     */
    public void syncPreferenceScreen() {

        int menu = mPrefs.getInt(Const.PREF_MENU_TYPE, Const.PREF_DEF_MENUTYPE);
        ListPreference menuListPref = findPreference(MENU_KEY);
        menuListPref.setValue(Integer.toString(menu));

        String font = mPrefs.getString(Const.PREF_TEXT_FONT, Const.PREF_DEF_TFONT);
        ListPreference fontListPref = findPreference(FONT_KEY);
        fontListPref.setValue(font);

        boolean isAnim = mPrefs.getBoolean(Const.PREF_IMAGE_MOD, true);
        CheckBoxPreference animCheckPref = findPreference(ANIM_KEY);
        animCheckPref.setChecked(isAnim);

        boolean isDarkMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);
        CheckBoxPreference modeCheckPref = findPreference(MODE_KEY);
        modeCheckPref.setChecked(isDarkMode);

        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        // The seek bar shows the device's current music volume, on a range up to the stream
        // maximum, rather than the stored PREF_AUDIO_VOL.
        mDefaultVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int deviceVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBarPreference volsPref = findPreference(VOLS_KEY);
        volsPref.setMax(deviceVolume);
        volsPref.setValue(mDefaultVolume);

    }

    /**
     * The cast requires the host activity to be MainActivity. FRAGMENT_TAG is committed under
     * PREF_EXTRA_TAG before the finish, so it is already stored when the same intent starts the
     * activity again.
     */
    public void restart() {
        MainActivity mainActivity = (MainActivity) mActivity;
        Intent intent = mainActivity.getIntent();

        mPrefs.edit().putString(Const.PREF_EXTRA_TAG, FRAGMENT_TAG).commit();
        mainActivity.finish();
        mainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        startActivity(intent);
    }

}
