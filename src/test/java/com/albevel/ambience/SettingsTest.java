/*
 * Checks that each settings preference writes its value to shared preferences, and which changes
 * restart MainActivity. Menu type, font, text size and night mode each finish the activity and
 * record a new start that opens on the Settings screen, so every change needs a fresh start() and
 * openSettings. Image animation and environment volume are stored in place, the volume also set on
 * the music stream, and the activity keeps running.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    /**
     * Fragment transactions commit later, so the idle lets it attach before the lookup by tag,
     * which could otherwise return null.
     */
    private SettingsFragment openSettings(MainActivity activity) {
        activity.setFragment("SETTINGS", 0);
        idle(100);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS");
    }

    /** Asserts that MainActivity closed and started again, on the Settings screen. */
    private void assertRestartedOnSettings(MainActivity activity) {
        assertTrue(activity.isFinishing());
        // getNextStartedActivity consumes the record, so each check sees only the start caused by
        // the latest change.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Runs the recorded intent through a full lifecycle so the screen it lands on can be read
        // from the new activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle(100);
        assertEquals("SETTINGS", NavigationTest.currentTag(again));
    }

    @Test
    public void menuFontSizeAndNightModeAreStoredAndRestartOnSettings() throws Exception {
        MainActivity activity = start();
        SettingsFragment f = openSettings(activity);
        // The summary is the entry label, Large, rather than a number like the values set below.
        assertEquals("Large", String.valueOf(f.findPreference(activity.getString(R.string.settings_text_size_key)).getSummary()));
        ((ListPreference) f.findPreference(activity.getString(R.string.settings_menu_anim_key))).setValue("1");
        // The list value arrives as the string 1 but is stored as an int, under
        // Const.PREF_MENU_TYPE rather than the preference's own key.
        assertEquals(1, prefs.getInt(Const.PREF_MENU_TYPE, 0));
        assertRestartedOnSettings(activity);

        // The previous activity is finishing, so each change needs a newly started one.
        activity = start();
        f = openSettings(activity);
        ((ListPreference) f.findPreference(activity.getString(R.string.settings_text_font_key))).setValue("leander");
        assertEquals("leander", prefs.getString(Const.PREF_TEXT_FONT, null));
        assertRestartedOnSettings(activity);

        activity = start();
        f = openSettings(activity);
        ((ListPreference) f.findPreference(activity.getString(R.string.settings_text_size_key))).setValue("14");
        // As with the menu type, the string 14 is stored as the int 14.
        assertEquals(14, prefs.getInt(Const.PREF_TEXT_SIZE, 0));
        assertRestartedOnSettings(activity);

        activity = start();
        f = openSettings(activity);
        ((CheckBoxPreference) f.findPreference(activity.getString(R.string.settings_night_mode_key))).setChecked(true);
        assertTrue(prefs.getBoolean(Const.PREF_NIGHT_MOD, false));
        assertRestartedOnSettings(activity);
    }

    @Test
    public void animationAndVolumeAreStoredWithoutRestart() throws Exception {
        MainActivity activity = start();
        SettingsFragment f = openSettings(activity);
        ((CheckBoxPreference) f.findPreference(activity.getString(R.string.settings_image_anim_key))).setChecked(false);
        assertFalse(prefs.getBoolean(Const.PREF_IMAGE_MOD, true));
        ((SeekBarPreference) f.findPreference(activity.getString(R.string.settings_env_sound_key))).setValue(3);
        assertEquals(3, prefs.getInt(Const.PREF_AUDIO_VOL, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The stored 3 is applied to STREAM_MUSIC unchanged, with no scaling.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Unlike the changes in the test above, these two leave the activity running.
        assertFalse(activity.isFinishing());
    }
}
