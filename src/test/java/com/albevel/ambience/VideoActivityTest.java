/*
 * Tests VideoActivity: opening it from a playing tile's video button with the track index as an
 * extra, its looping player and overlays, the broadcasts that close it with BCAST_FINISH as
 * result, and how its player is scaled in portrait and landscape. The helpers build the activity
 * from an intent carrying the track under Const.PREF_VID_TRACK. They read private fields of the
 * activity and of CustomExoPlayer by reflection.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class VideoActivityTest extends AppTest {

    private VideoActivity video(int track) {
        Intent intent = new Intent(app, VideoActivity.class);
        intent.putExtra(Const.PREF_VID_TRACK, track);
        // setup runs the full create-to-resume lifecycle, so the player exists when a test reads
        // it.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, so the declaring class must
        // be passed.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static CustomExoPlayer videoPlayer(VideoActivity video) throws Exception {
        return (CustomExoPlayer) field(video, VideoActivity.class, "mVideoPlayer");
    }

    @Test
    public void videoButtonOfPlayingTileOpensItsLoopingVideoWithFrameTimerAndExit() throws Exception {
        MainActivity activity = start();
        play(activity, 11);
        // Track 11 is played first, then its tile's video button starts VideoActivity for a
        // result, with index 11 in the intent.
        tile(activity, 11).findViewById(R.id.imageViewVideo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(11, intent.getIntExtra(Const.PREF_VID_TRACK, -1));

        // The timer runs before the activity is built, and the timer view then holds a
        // TextDrawable.
        TimerHelper.startTimer(app, 60000);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        waitUntil(() -> {
            // videoPlayer throws checked exceptions, which the lambda rethrows as AssertionError.
            try {
                return videoPlayer(video).isPlaying();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(videoPlayer(video).isLooping());
        // The player renders into the layout's video_view texture.
        assertSame(video.findViewById(R.id.video_view), videoPlayer(video).getTextureView());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_frame).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.timer_view).getVisibility());
        assertTrue(((ImageView) video.findViewById(R.id.timer_view)).getDrawable() instanceof TextDrawable);

        video.findViewById(R.id.exit_button).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void stopCloseAndTimerBroadcastsCloseItWithResult2002() {
        // These four actions close the activity; the ticker sent first does not.
        String[] closing = {MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY, MainService.ACTION_STOP_PLAYING_TO_ACTIVITY,
                MainService.ACTION_CLOSE_FINISH_TO_ACTIVITY, TimerHelper.ACTION_TIMER_FINISH_TO_ACTIVITY};
        for (String action : closing) {
            // A new activity for each action, since each one ends finishing.
            VideoActivity video = video(0);
            app.sendBroadcast(new Intent(TimerHelper.ACTION_TIMER_TICKER_TO_ACTIVITY));
            idle(50);
            assertFalse(video.isFinishing());
            app.sendBroadcast(new Intent(action));
            idle(50);
            assertTrue(action, video.isFinishing());
            // On closing, the result code is set to BCAST_FINISH.
            assertEquals(VideoActivity.BCAST_FINISH, shadowOf(video).getResultCode());
        }
    }

    @Test
    public void portraitScalesAroundTheTrackPivotAndHidesMissingFrames() throws Exception {
        VideoActivity video = video(0);
        // In portrait track 0 scales FREE_PIVOT at 1.0 around the track's own videoPivot object,
        // and the frame and timer views are GONE.
        assertEquals(CustomExoPlayer.ScaleType.FREE_PIVOT, field(videoPlayer(video), CustomExoPlayer.class, "mScaleType"));
        assertEquals(1.0f, field(videoPlayer(video), CustomExoPlayer.class, "mScaleFactor"));
        assertSame(video.mTrack.videoPivot, field(videoPlayer(video), CustomExoPlayer.class, "mFreePivot"));
        assertEquals(View.GONE, video.findViewById(R.id.video_frame).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.timer_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFitsFourVideosInsideAndShowsFramesButAirplaneAndCar() throws Exception {
        // In landscape track 12 fits INSIDE at 1.0 without the landscape frame, and track 17 fits
        // INSIDE with the landscape frame shown and the portrait one hidden.
        VideoActivity airplane = video(12);
        assertEquals(CustomExoPlayer.ScaleType.INSIDE, field(videoPlayer(airplane), CustomExoPlayer.class, "mScaleType"));
        assertEquals(1.0f, field(videoPlayer(airplane), CustomExoPlayer.class, "mScaleFactor"));
        assertEquals(View.GONE, airplane.findViewById(R.id.video_frame_landscape).getVisibility());

        VideoActivity zen = video(17);
        assertEquals(CustomExoPlayer.ScaleType.INSIDE, field(videoPlayer(zen), CustomExoPlayer.class, "mScaleType"));
        assertEquals(View.VISIBLE, zen.findViewById(R.id.video_frame_landscape).getVisibility());
        assertEquals(View.GONE, zen.findViewById(R.id.video_frame).getVisibility());

        // Track 3 keeps FREE_PIVOT but is scaled to 0.6 in landscape.
        VideoActivity other = video(3);
        assertEquals(CustomExoPlayer.ScaleType.FREE_PIVOT, field(videoPlayer(other), CustomExoPlayer.class, "mScaleType"));
        assertEquals(0.6f, field(videoPlayer(other), CustomExoPlayer.class, "mScaleFactor"));
    }
}
