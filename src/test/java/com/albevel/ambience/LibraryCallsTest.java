/*
 * Exercises CheckoutHelper, CustomMediaPlayer, FragmentHelper and confirmExit through their public
 * calls on a started MainActivity or on the application. Asynchronous results are awaited on the
 * main looper, and for the media player on real time as well.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.albevel.ambience.other.CustomMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

/** Library calls that the app does not make yet. */
public class LibraryCallsTest extends AppTest {

    @Test
    public void checkoutHelperLoadsInventoryAndBuysThroughTheStore() throws Exception {
        MainActivity activity = start();
        // Callbacks append to this list, and each wait polls it for the entry its step expects.
        final List<String> events = new ArrayList<>();
        // The calls run init, start, buyProduct and stop, and the purchase is issued only after
        // the start callback has reported IN_APP support.
        CheckoutHelper.init(app);
        CheckoutHelper.addPlayStoreListener(() -> events.add("store"));
        CheckoutHelper.start(activity, products -> events.add("supported " + products.get(ProductTypes.IN_APP).supported));
        waitUntil(() -> events.contains("supported true"));
        CheckoutHelper.buyProduct(MainActivity.ITEM_REMOVE_ADS, new EmptyRequestListener<Purchase>() {
            @Override
            public void onError(int response, Exception e) {
                events.add("refused " + response);
            }
        });
        // The store object refuses the purchase, and the test expects onError with response code
        // 6.
        waitUntil(() -> events.contains("refused 6"));
        CheckoutHelper.stop();
    }

    @Test
    public void mediaPlayerPlaysVideoOnTextureViewAndCrossFadesAudio() throws Exception {
        final List<Object> loads = new ArrayList<>();
        // Every data source the player sets is recorded and reported as 1000 ms long, so loads
        // counts the file loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loads.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        CustomMediaPlayer video = new CustomMediaPlayer(app);
        TextureView view = new TextureView(app);
        video.setTextureView(view);
        video.play(R.raw.video_car);
        idle(100);
        assertFalse(video.isPlaying());
        // Video playback waits for its surface: the player is not playing until the texture
        // listener receives a 64 x 36 surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        assertTrue(video.isPlaying());
        video.pause();
        assertFalse(video.isPlaying());

        CustomMediaPlayer audio = new CustomMediaPlayer(app);
        audio.setVolume(0.5f);
        audio.play(R.raw.sound_fan);
        waitUntil(audio::isPlaying);
        assertTrue(audio.isLooping());
        runFor(1000);
        int loaded = loads.size();
        audio.play(R.raw.sound_fan);
        runFor(1000);
        // Asking for the track that is already playing must not load it again.
        assertEquals(loaded, loads.size());
        audio.pause();
        assertFalse(audio.isPlaying());
        audio.play(R.raw.sound_fan);
        // Playing the paused track resumes it at once, with no wait.
        assertTrue(audio.isPlaying());
        audio.play(R.raw.sound_rain);
        // A different track means a new load, which raises the count past loaded.
        waitUntil(() -> loads.size() > loaded && audio.isPlaying());
        audio.stop(true);
        assertFalse(audio.isPlaying());

        // a second track asked for before the first one's fade has loaded it
        CustomMediaPlayer quick = new CustomMediaPlayer(app);
        quick.play(R.raw.sound_fan);
        quick.play(R.raw.sound_rain);
        waitUntil(quick::isPlaying);
        // The last load must be the rain track's android.resource URI, so the later request
        // replaces the earlier one.
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.sound_rain)),
                loads.get(loads.size() - 1));
    }

    /** Lets the fade timer's own thread run for about that long, the main looper with it. */
    private static void runFor(int millis) throws InterruptedException {
        // Real sleeps let the fade timer's thread advance, and each idle runs what that thread
        // posted; e.g. 1000 gives 100 rounds of 10 ms.
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    @Test
    public void fragmentHelperRemovesTheTopFragmentBehindASnapshot() throws Exception {
        MainActivity activity = start();
        activity.setFragment("INFO", 0);
        FragmentHelper helper = new FragmentHelper(activity);
        assertTrue(helper.getUpperFragment() instanceof MainFragment);
        // Removing the fragment with true leaves a snapshot as the container's background, and
        // that background is gone after about 600 ms of looper time.
        helper.removeFragment(helper.getCurrentFragment(), true);
        View container = activity.findViewById(R.id.container);
        assertTrue(container.getBackground() != null);
        assertTrue(helper.getCurrentFragment() instanceof MainFragment);
        assertNull(helper.getUpperFragment());
        idle(600);
        assertNull(container.getBackground());
    }

    @Test
    public void confirmExitClosesOnlyWhenConfirmed() throws Exception {
        MainActivity activity = start();
        activity.confirmExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the activity open; the next confirmExit, answered with the
        // positive button, finishes it.
        idle(100);
        assertFalse(activity.isFinishing());
        activity.confirmExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
