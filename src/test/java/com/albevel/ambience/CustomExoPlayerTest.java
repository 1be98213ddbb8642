/*
 * Tests CustomExoPlayer directly. One test walks through play, pause, resume, stop and a quick
 * track switch, reading the inner SimpleExoPlayer by reflection. The other derives the scale pivot
 * from the transform that each ScaleType puts on a TextureView.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.TextureView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomExoPlayerTest extends AppTest {

    /**
     * Reads a private field by name, so renaming that field in CustomExoPlayer breaks these tests
     * at run time rather than at compile time.
     */
    private static Object field(CustomExoPlayer player, String name) throws Exception {
        Field field = CustomExoPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    @Test
    public void playFadesInAndPauseAndStopChangeItsState() throws Exception {
        CustomExoPlayer player = new CustomExoPlayer(app);
        player.setVolume(0.5f);
        player.play(R.raw.sound_fan);
        waitUntil(player::isPlaying);
        assertTrue(player.isLooping());
        SimpleExoPlayer exo = (SimpleExoPlayer) field(player, "mPlayer");
        // The volume set before play is reached only once the fade-in ends, hence a wait rather
        // than an immediate check.
        waitUntil(() -> exo.getVolume() == 0.5f);

        player.pause();
        assertFalse(exo.getPlayWhenReady());
        assertFalse(player.isPlaying());
        player.resume();
        waitUntil(player::isPlaying);
        player.pause();
        player.play(R.raw.sound_fan);
        waitUntil(player::isPlaying);
        player.stop(true);
        assertFalse(player.isPlaying());
        assertFalse(player.isLooping());

        // a second track asked for before the first one's fade has loaded it
        player.play(R.raw.sound_fan);
        player.play(R.raw.sound_rain);
        waitUntil(player::isPlaying);
        SimpleExoPlayer next = (SimpleExoPlayer) field(player, "mPlayer");
        // The player in use at the end must hold the second track, so the earlier request that had
        // not yet loaded did not win.
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.sound_rain),
                next.getCurrentMediaItem().playbackProperties.uri);
    }

    /** The pivot of the scale that a video of 200 x 100 gets on a view of 100 x 200. */
    private static PointF pivot(CustomExoPlayer.ScaleType type) throws Exception {
        CustomExoPlayer player = new CustomExoPlayer(RuntimeEnvironment.getApplication());
        TextureView view = new TextureView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 200);
        player.setTextureView(view);
        player.setScaleType(type);
        player.setScaleFactor(0.5f);
        player.setFreePivot(new PointF(0.5f, 1f));
        ((VideoListener) field(player, "videoListener")).onVideoSizeChanged(200, 100, 0, 1f);
        float[] m = new float[9];
        view.getTransform(null).getValues(m);
        // A scale s about pivot p translates by p(1 - s), so on each axis p = translation / (1 -
        // s); e.g. scale 0.5 with translations 25 and 50 gives pivot 50, 100. This works only when
        // the scale differs from 1.
        return new PointF(m[Matrix.MTRANS_X] / (1 - m[Matrix.MSCALE_X]), m[Matrix.MTRANS_Y] / (1 - m[Matrix.MSCALE_Y]));
    }

    @Test
    public void scalePivotsFollowTheScaleType() throws Exception {
        assertEquals(new PointF(50, 100), pivot(CustomExoPlayer.ScaleType.CENTER));
        assertEquals(new PointF(100, 100), pivot(CustomExoPlayer.ScaleType.RIGHT));
        assertEquals(new PointF(0, 100), pivot(CustomExoPlayer.ScaleType.LEFT));
        assertEquals(new PointF(50, 0), pivot(CustomExoPlayer.ScaleType.TOP));
        assertEquals(new PointF(100, 200), pivot(CustomExoPlayer.ScaleType.BOTTOM_RIGHT));
        assertEquals(new PointF(0, 200), pivot(CustomExoPlayer.ScaleType.BOTTOM_LEFT));
        // FREE_PIVOT's fractions 0.5 and 1 of the 100 x 200 view give 50, 200.
        assertEquals(new PointF(50, 200), pivot(CustomExoPlayer.ScaleType.FREE_PIVOT));
    }
}
