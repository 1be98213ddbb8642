package com.albevel.ambience;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as AppStart does, with the store's stand-in registered, and cleans its statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Const.PREF_FILE_NAME, 0);
        AppStart.registerStore(app, store());
    }

    protected InAppBillingStandIn store() {
        return new InAppBillingStandIn();
    }

    @After
    public void tearDownApp() throws Exception {
        if (PlayerPool.getPlayerList() != null) {
            PlayerPool.stopPlayers();
        }
        if (TimerHelper.isTimerRunning()) {
            TimerHelper.stopTimer();
        }
        Field players = PlayerPool.class.getDeclaredField("mPlayerList");
        players.setAccessible(true);
        players.set(null, null);
    }

    /** The launcher start with the EULA already accepted. */
    protected MainActivity start() throws Exception {
        prefs.edit().putBoolean(Const.PREF_EULA_ACCP, true).commit();
        MainActivity activity = (MainActivity) AppStart.launch(app);
        idle(100);
        return activity;
    }

    protected static void idle(int millis) {
        AppStart.idle(millis);
    }

    /** Advances the main looper's clock in small steps, as ExoPlayer needs, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The class of the service started last (Robolectric counts bound ones too). */
    protected String lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.isEmpty() ? null : String.valueOf(started.get(started.size() - 1).getComponent());
    }

    /** Plays track i by a tap on its tile and waits until it sounds. */
    protected static CustomExoPlayer play(MainActivity activity, int i) throws InterruptedException {
        tile(activity, i).performClick();
        CustomExoPlayer player = PlayerPool.getPlayer(i);
        waitUntil(player::isPlaying);
        return player;
    }

    /** The first view of that type in the tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static MainFragment grid(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN");
    }

    /** The tile of track i as the grid's adapter makes it. */
    protected static View tile(MainActivity activity, int i) {
        MainFragment f = grid(activity);
        return f.getGridAdapter().getView(i, null, f.getGridView());
    }
}
