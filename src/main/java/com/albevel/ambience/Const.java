/*
 * Shared-preferences file name, the keys stored in that file, and default values used with them
 * across the app. DialogAdapter, for example, reads PREF_NIGHT_MOD from the file named by
 * PREF_FILE_NAME.
 */
package com.albevel.ambience;

public class Const {
    public static final String PREF_FILE_NAME = "ta_preferences";
    public static final String PREF_EXTRA_TAG = "pref_extra_tag";
    public static final String PREF_EXTRA_KEY = "pref_extra_key";

    public static final String PREF_EULA_ACCP = "pref_eula_accp";
    public static final String PREF_VID_TRACK = "pref_vid_track";
    public static final String PREF_VID_FULLS = "pref_vid_fulls";
    public static final String PREF_VID_LOCKS = "pref_vid_locks";
    public static final String PREF_AUDIO_VOL = "pref_audio_vol";
    public static final String PREF_TRACK_VOL = "pref_track_vol";
    public static final String PREF_MENU_TYPE = "pref_menu_type";
    public static final String PREF_NIGHT_MOD = "pref_night_mod";
    public static final String PREF_TEXT_SIZE = "pref_text_size";
    public static final String PREF_TEXT_FONT = "pref_text_font";
    public static final String PREF_IMAGE_MOD = "pref_image_mod";
    public static final String PREF_NOTIF_OUT = "pref_notif_out";

    /**
     * Default values paired with the keys above: ints for menu type, sound count and text size, a
     * font name, and a float volume.
     */
    public static final int PREF_DEF_MENUTYPE = 0;
    public static final int PREF_DEF_MAXSOUND = 8;
    public static final int PREF_DEF_TEXTSIZE = 18;
    public static final String PREF_DEF_TFONT = "lobster2_regular";
    /**
     * A float so it can go straight to CustomExoPlayer.setVolume, which takes the player's 0.0 to
     * 1.0 volume.
     */
    public static final float PREF_DEF_VOLUME = 0.75f;
}
