/*
 * Exercises the main sound grid: its tile and column counts per orientation, playing and stopping
 * a track together with the service, the cap of eight playing tracks, the tile animation tied to
 * image mode, and per-track volume stored from each tile's seek bar. A last test lists MainService
 * as already running and expects no new start. assertPlayingTileStaysInItsRow is shared by the
 * portrait and landscape runs and compares tile bottoms after a tile starts playing.
 */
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class SoundGridTest extends AppTest {

    @Test
    public void tapPlaysTrackAndStartsServiceSecondTapStopsBoth() throws Exception {
        MainActivity activity = start();
        MainFragment f = grid(activity);
        // Portrait gives 20 tiles in 2 columns; the landscape test below expects 4 columns.
        assertEquals(20, f.getGridView().getCount());
        assertEquals(2, f.getGridView().getNumColumns());

        CustomExoPlayer player = play(activity, 3);
        assertTrue(lastStartedService().endsWith("MainService}"));

        // A second tap on the same playing tile stops its player and a stop of MainService is
        // recorded.
        tile(activity, 3).performClick();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("MainService"));
        assertPlayingTileStaysInItsRow(activity);
    }

    @Test
    @Config(qualifiers = "land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landscapeGridHasFourColumnsAndTilesStayInTheirRows() throws Exception {
        MainActivity activity = start();
        assertEquals(4, grid(activity).getGridView().getNumColumns());
        assertPlayingTileStaysInItsRow(activity);
    }

    /**
     * Plays tile 0 by a tap on the grid's own view. The next row starts where the last tile of a row
     * ends, so no tile may then reach below that.
     */
    private static void assertPlayingTileStaysInItsRow(MainActivity activity) throws Exception {
        GridView gridView = grid(activity).getGridView();
        // The grid's own child is clicked rather than the tile helper, then the test waits for
        // player 0 and idles 600 ms so the layout after play has settled.
        gridView.getChildAt(0).performClick();
        waitUntil(PlayerPool.getPlayer(0)::isPlaying);
        idle(600);
        int columns = gridView.getNumColumns();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            // rowEnd is the last index of i's row: with 2 columns, i = 2 gives 2 - 0 + 2 - 1 = 3,
            // and i = 3 gives 3 - 1 + 2 - 1 = 3.
            int rowEnd = i - i % columns + columns - 1;
            // A short last row has no child at rowEnd, so its tiles are skipped.
            if (rowEnd < gridView.getChildCount()) {
                assertTrue(gridView.getChildAt(i).getBottom() <= gridView.getChildAt(rowEnd).getBottom());
            }
        }
    }

    @Test
    public void ninthSoundIsRefused() throws Exception {
        MainActivity activity = start();
        // Tracks 0 to 7 fill the limit of eight.
        for (int i = 0; i < 8; i++) {
            play(activity, i);
        }
        tile(activity, 8).performClick();
        idle(200);
        // The refused ninth player is not set looping, the toast carries the limit message and the
        // count stays at 8.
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

        // commit writes at once; the tile is then fetched again, and with image mode off its
        // drawable is no longer an AnimationDrawable.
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
        // Progress 40 is stored as 0.40 under a key built from the track name, Rain for track 4.
        assertEquals(0.40f, prefs.getFloat("pref_track_vol_Rain", 0), 0.001f);
        bar.setProgress(0);
        // Progress 0 is stored as 0.01, and the track TrackHelper builds reads that same floor
        // back.
        assertEquals(0.01f, prefs.getFloat("pref_track_vol_Rain", 0), 0.001f);
        assertEquals(0.01f, new TrackHelper(activity).getTrack(4).volume, 0.001f);
        bar.setProgress(53);
        // A fresh lookup of the tile still shows progress 53.
        assertEquals(53, ((SeekBar) tile(activity, 4).findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void runningServiceIsNotStartedAgain() throws Exception {
        MainActivity activity = start();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, MainService.class);
        // Robolectric's ActivityManager now lists MainService as running, so playing must add no
        // started-service record.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        int before = shadowOf(app).getAllStartedServices().size();
        play(activity, 1);
        assertEquals(before, shadowOf(app).getAllStartedServices().size());
    }
}
