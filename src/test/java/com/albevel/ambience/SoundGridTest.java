package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SoundGridTest extends AppTest {

    @Test
    public void tapPlaysTrackAndStartsServiceSecondTapStopsBoth() throws Exception {
        MainActivity activity = start();
        MainFragment f = grid(activity);
        assertEquals(20, f.getGridView().getCount());
        assertEquals(2, f.getGridView().getNumColumns());

        CustomExoPlayer player = play(activity, 3);
        assertTrue(lastStartedService().endsWith("MainService}"));

        tile(activity, 3).performClick();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("MainService"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridHasFourColumns() throws Exception {
        assertEquals(4, grid(start()).getGridView().getNumColumns());
    }

    @Test
    public void ninthSoundIsRefused() throws Exception {
        MainActivity activity = start();
        for (int i = 0; i < 8; i++) {
            play(activity, i);
        }
        tile(activity, 8).performClick();
        idle(200);
        assertFalse(PlayerPool.getPlayer(8).isLooping());
        assertEquals(activity.getString(R.string.limit_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(8, PlayerPool.countPlaying());
    }

    @Test
    public void playingTileAnimatesOnlyWithImageMode() throws Exception {
        MainActivity activity = start();
        play(activity, 0);
        ImageView image = tile(activity, 0).findViewById(R.id.imageView);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

        prefs.edit().putBoolean(Const.PREF_IMAGE_MOD, false).commit();
        image = tile(activity, 0).findViewById(R.id.imageView);
        assertFalse(image.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void volumeBarIsStoredPerTrackAndNeverZero() throws Exception {
        MainActivity activity = start();
        View tile = tile(activity, 4);
        SeekBar bar = tile.findViewById(R.id.seekBar);
        bar.setProgress(40);
        assertEquals(0.40f, prefs.getFloat("pref_track_vol_Rain", 0), 0.001f);
        bar.setProgress(0);
        assertEquals(0.01f, prefs.getFloat("pref_track_vol_Rain", 0), 0.001f);
        assertEquals(0.01f, new TrackHelper(activity).getTrack(4).volume, 0.001f);
    }

    @Test
    public void runningServiceIsNotStartedAgain() throws Exception {
        MainActivity activity = start();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, MainService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        int before = shadowOf(app).getAllStartedServices().size();
        play(activity, 1);
        assertEquals(before, shadowOf(app).getAllStartedServices().size());
    }
}
