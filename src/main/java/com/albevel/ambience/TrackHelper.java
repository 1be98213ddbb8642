/*
 * Builds a Track for an index from 0 to 19 out of fixed resource tables plus a volume saved in
 * SharedPreferences. getTrack runs two switches on the same index: the first sets the sound,
 * title, image and animation, the second reads the saved volume and sets the frame, video and
 * pivot. The order matters because the volume key is built from the title the first switch loads.
 * An index outside 0 to 19 matches neither switch and yields a Track with only playerId set.
 * Strings and drawables are loaded through the held Context on every call.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class TrackHelper {

    /**
     * Context used for every resource lookup; it is kept for the helper's lifetime.
     */
    private final Context mContext;
    /**
     * Opened once in the constructor; getTrack only reads from it and never writes a volume.
     */
    private final SharedPreferences mPrefs;

    /**
     * Uses Const.PREF_FILE_NAME in private mode, the same file UpgradeFragment reads the
     * night-mode flag from.
     */
    public TrackHelper(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new Track on each call, so a caller can change its fields without affecting later
     * calls; playerId is simply the index passed in.
     */
    public Track getTrack(int index) {
        Track track = new Track();
        track.playerId = index;

        // Index order does not follow the numbering of the title strings: index 0 takes track_8
        // and index 7 takes track_0, so reordering cases changes which title each index shows.
        switch (index) {
            case 0:
                track.resourceId = R.raw.sound_forest;
                track.title = rString(R.string.track_8);
                track.image = rDrawable(R.drawable.image_forest);
                // The cast throws ClassCastException unless the *_list resource inflates to an
                // AnimationDrawable; every case below relies on the same.
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_forest_list);
                break;
            case 1:
                track.resourceId = R.raw.sound_fire;
                track.title = rString(R.string.track_9);
                track.image = rDrawable(R.drawable.image_fire);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_fire_list);
                break;
            case 2:
                track.resourceId = R.raw.sound_creek;
                track.title = rString(R.string.track_6);
                track.image = rDrawable(R.drawable.image_creek);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_creek_list);
                break;
            case 3:
                track.resourceId = R.raw.sound_waves;
                track.title = rString(R.string.track_7);
                track.image = rDrawable(R.drawable.image_waves);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_waves_list);
                break;
            case 4:
                track.resourceId = R.raw.sound_rain;
                track.title = rString(R.string.track_4);
                track.image = rDrawable(R.drawable.image_rain);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_rain_list);
                break;
            case 5:
                track.resourceId = R.raw.sound_window;
                track.title = rString(R.string.track_5);
                track.image = rDrawable(R.drawable.image_window);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_window_list);
                break;
            case 6:
                track.resourceId = R.raw.sound_wind;
                track.title = rString(R.string.track_3);
                track.image = rDrawable(R.drawable.image_wind);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_wind_list);
                break;
            // Indices 7, 8 and 9 take track_0, track_1 and track_2, the lowest-numbered title
            // strings.
            case 7:
                track.resourceId = R.raw.sound_fan;
                track.title = rString(R.string.track_0);
                track.image = rDrawable(R.drawable.image_fan);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_fan_list);
                break;
            case 8:
                track.resourceId = R.raw.sound_heater;
                track.title = rString(R.string.track_1);
                track.image = rDrawable(R.drawable.image_heater);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_heater_list);
                break;
            case 9:
                track.resourceId = R.raw.sound_hairdryer;
                track.title = rString(R.string.track_2);
                track.image = rDrawable(R.drawable.image_hairdryer);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_hairdryer_list);
                break;
            // Indices 10 to 13 take track_12 through track_15 in order, while 14 and 15 take
            // track_10 and track_11.
            case 10:
                track.resourceId = R.raw.sound_train;
                track.title = rString(R.string.track_12);
                track.image = rDrawable(R.drawable.image_train);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_train_list);
                break;
            case 11:
                track.resourceId = R.raw.sound_car;
                track.title = rString(R.string.track_13);
                track.image = rDrawable(R.drawable.image_car);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_car_list);
                break;
            case 12:
                track.resourceId = R.raw.sound_airplane;
                track.title = rString(R.string.track_14);
                track.image = rDrawable(R.drawable.image_airplane);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_airplane_list);
                break;
            case 13:
                track.resourceId = R.raw.sound_boat;
                track.title = rString(R.string.track_15);
                track.image = rDrawable(R.drawable.image_boat);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_boat_list);
                break;
            case 14:
                track.resourceId = R.raw.sound_cafe;
                track.title = rString(R.string.track_10);
                track.image = rDrawable(R.drawable.image_cafe);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_cafe_list);
                break;
            case 15:
                track.resourceId = R.raw.sound_city;
                track.title = rString(R.string.track_11);
                track.image = rDrawable(R.drawable.image_city);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_city_list);
                break;
            // Indices 16 to 19 take track_16, track_19, track_17 and track_18, so 17 and 19 are
            // not in string order.
            case 16:
                track.resourceId = R.raw.sound_om;
                track.title = rString(R.string.track_16);
                track.image = rDrawable(R.drawable.image_om);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_om_list);
                break;
            case 17:
                track.resourceId = R.raw.sound_zen;
                track.title = rString(R.string.track_19);
                track.image = rDrawable(R.drawable.image_zen);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_zen_list);
                break;
            case 18:
                track.resourceId = R.raw.sound_didgeridoo;
                track.title = rString(R.string.track_17);
                track.image = rDrawable(R.drawable.image_didgeridoo);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_didgeridoo_list);
                break;
            case 19:
                track.resourceId = R.raw.sound_taiko;
                track.title = rString(R.string.track_18);
                track.image = rDrawable(R.drawable.image_taiko);
                track.anim = (AnimationDrawable) rDrawable(R.drawable.image_taiko_list);
                break;
        }

        // Must run after the first switch because the volume key appends track.title; for index 4
        // the key is Const.PREF_TRACK_VOL + "_" + the rain title string. The title is a localized
        // string, so a different language or edited title text gives a different key and the
        // lookup falls back to Const.PREF_DEF_VOLUME. Adding a track needs a case with the same
        // index in both switches; one missing here leaves volume at 0 and videoPivot null.
        switch (index) {
            case 0:
                // getFloat returns Const.PREF_DEF_VOLUME when the key is absent and throws
                // ClassCastException if a non-float value is stored under it.
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                // frameId stays 0 for every index except 11, 12, 17 and 18; Android never assigns
                // 0 as a resource id, so 0 marks a track without a frame drawable.
                track.frameId = 0;
                track.videoId = R.raw.video_forest;
                // Each pivot is a pair of fractions from 0 to 1; x is 0.5 in every case except
                // index 8 (1) and index 12 (0).
                track.videoPivot = new PointF(.5f, .8f);
                break;
            case 1:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_fire;
                track.videoPivot = new PointF(.5f, .0f);
                break;
            case 2:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_creek;
                track.videoPivot = new PointF(.5f, .5f);
                break;
            case 3:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_waves;
                track.videoPivot = new PointF(.5f, .5f);
                break;
            case 4:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_rain;
                track.videoPivot = new PointF(.5f, 0f);
                break;
            case 5:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_window;
                track.videoPivot = new PointF(.5f, 0f);
                break;
            case 6:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_wind;
                track.videoPivot = new PointF(.5f, 1f);
                break;
            case 7:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_fan;
                track.videoPivot = new PointF(.5f, .5f);
                break;
            case 8:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_heater;
                // (1, 0) is the only pivot with x at 1.
                track.videoPivot = new PointF(1f, 0f);
                break;
            case 9:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_hair;
                track.videoPivot = new PointF(.5f, 0f);
                break;
            case 10:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_train;
                track.videoPivot = new PointF(.5f, .8f);
                break;
            case 11:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                // First of the four indices with a nonzero frameId.
                track.frameId = R.drawable.video_frame_car;
                track.videoId = R.raw.video_car;
                track.videoPivot = new PointF(.5f, .5f);
                break;
            case 12:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = R.drawable.video_frame_airplane;
                track.videoId = R.raw.video_airplane;
                // (0, 0) is the only pivot with x at 0.
                track.videoPivot = new PointF(.0f, .0f);
                break;
            case 13:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_boat;
                track.videoPivot = new PointF(.5f, .8f);
                break;
            case 14:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_cafe;
                track.videoPivot = new PointF(.5f, 1f);
                break;
            case 15:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_city;
                track.videoPivot = new PointF(.5f, .5f);
                break;
            case 16:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_om;
                // (0.5, 0.75) is the only pivot using a y of 0.75.
                track.videoPivot = new PointF(.5f, .75f);
                break;
            case 17:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                // Indices 17 and 18 both pair a frame drawable with a pivot of (0.5, 1).
                track.frameId = R.drawable.video_frame_zen;
                track.videoId = R.raw.video_zen;
                track.videoPivot = new PointF(.5f, 1f);
                break;
            case 18:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = R.drawable.video_frame_didge;
                track.videoId = R.raw.video_didge;
                track.videoPivot = new PointF(.5f, 1f);
                break;
            case 19:
                track.volume = mPrefs.getFloat(Const.PREF_TRACK_VOL + "_"
                        + track.title, Const.PREF_DEF_VOLUME);
                track.frameId = 0;
                track.videoId = R.raw.video_taiko;
                track.videoPivot = new PointF(.5f, .5f);
                break;
        }

        // For an unmatched index, volume is 0f, frameId, resourceId and videoId are 0, and title,
        // image, anim and videoPivot are null.
        return track;
    }

    /**
     * Resolves against the Context's current configuration, so the title follows the active
     * locale.
     */
    private String rString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * ContextCompat.getDrawable applies the Context's theme where the platform supports it and
     * throws Resources.NotFoundException for an unknown id.
     */
    private Drawable rDrawable(int resId) {
        return ContextCompat.getDrawable(mContext, resId);
    }
}
