/*
 * Tests the sleep timer from both sides: the dialog and dial that set it, the countdown drawn as
 * text on the second toolbar icon, and TimerHelper's two modes. A timer started with a context
 * sends tick, finish and cancel broadcasts, each to the service and to the activity, and its end
 * stops playback and the service. One started with a listener calls back instead and broadcasts
 * nothing. Time passes only as Robolectric's main looper is advanced, and a new timer replaces a
 * running one.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sdsmdg.harjot.crollerTest.Croller;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TimerTest extends AppTest {

    static String timerIcon(MainActivity activity) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The timer is menu item 1; while no timer runs its icon is not a TextDrawable and null is
        // returned.
        Object icon = toolbar.getMenu().getItem(1).getIcon();
        if (!(icon instanceof TextDrawable)) {
            return null;
        }
        // mText is private, so the shown text is read by reflection.
        Field text = TextDrawable.class.getDeclaredField("mText");
        text.setAccessible(true);
        return (String) text.get(icon);
    }

    /** Touches the dial at the angle of that many minutes (0 at 45 degrees from the bottom, 60 at 315). */
    static void turnDial(Croller croller, int minutes) {
        // Each minute adds 4.5 degrees of screen angle, y growing downward: 0 minutes lies at 135
        // degrees, lower left, and 60 at 405, the same as 45, lower right.
        double angle = Math.toRadians(90 + 45 + 270.0 * minutes / 60);
        // A radius of a third of the width keeps the touch inside the dial.
        float r = croller.getWidth() / 3f;
        float x = croller.getWidth() / 2f + (float) (Math.cos(angle) * r);
        float y = croller.getHeight() / 2f + (float) (Math.sin(angle) * r);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap at that angle.
        croller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        croller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dialSetsTimerIconCountsDownAndTheEndStopsAll() throws Exception {
        MainActivity activity = start();
        CustomExoPlayer player = play(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_timer);
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(TimerHelper.isTimerRunning());
        assertFalse(player.isPlaying());
        assertEquals(null, timerIcon(activity));
        player = play(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.action_timer);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Croller croller = find(dialog.getWindow().getDecorView(), Croller.class);
        // One minute on the dial reads back as progress 1.
        turnDial(croller, 1);
        assertEquals(1, croller.getProgress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After 1.5 s of the one-minute timer the icon reads 00:59.
        idle(1500);
        assertTrue(TimerHelper.isTimerRunning());
        assertEquals("00:59", timerIcon(activity));

        // Sixty more seconds end the timer, stopping the track and the service and clearing the
        // icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(TimerHelper.isTimerRunning());
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("MainService"));
        assertEquals(null, timerIcon(activity));
    }

    @Test
    public void runningTimerOffersStop() throws Exception {
        MainActivity activity = start();
        // With a timer running, the dialog's positive button stops it instead of setting one.
        TimerHelper.startTimer(app, 60000);
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(TimerHelper.isTimerRunning());
        assertEquals(null, timerIcon(activity));
    }

    @Test
    public void timerTextDropsHoursAndPadsZeros() throws Exception {
        MainActivity activity = start();
        // 3725000 ms is 1 h 2 min 5 s; the icon drops the hour and shows 02:05.
        TimerHelper.startTimer(app, 3725000);
        idle(100);
        assertEquals("02:05", timerIcon(activity));
    }

    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Strips the shared action prefix so the checks name only the suffix.
            actions.add(intent.getAction().replace("coms.scd.whitenoise.ACTION_", ""));
        }
        return actions;
    }

    @Test
    public void broadcastTimerTicksFinishesAndCancels() {
        TimerHelper.startTimer(app, 3000);
        idle(100);
        assertTrue(TimerHelper.isTimerRunning());
        // After 100 ms of idling, getMillis is still within 100 ms of 3000.
        assertEquals(3000, TimerHelper.getMillis(), 100);
        // The recorded broadcasts accumulate over the test, so each later containsAll also sees
        // earlier ones and only proves the new pair was sent.
        assertTrue(broadcasts().containsAll(List.of("TIMER_TICKER_TO_SERVICE", "TIMER_TICKER_TO_ACTIVITY")));
        idle(3100);
        assertFalse(TimerHelper.isTimerRunning());
        // Once finished, getMillis reads 0.
        assertEquals(0, TimerHelper.getMillis());
        assertTrue(broadcasts().containsAll(List.of("TIMER_FINISH_TO_SERVICE", "TIMER_FINISH_TO_ACTIVITY")));

        TimerHelper.startTimer(app, 3000);
        // Stopping a running timer sends the cancel pair.
        TimerHelper.stopTimer();
        assertFalse(TimerHelper.isTimerRunning());
        assertTrue(broadcasts().containsAll(List.of("TIMER_CANCEL_TO_SERVICE", "TIMER_CANCEL_TO_ACTIVITY")));

        // a new timer replaces a running one, whose end then comes no more
        TimerHelper.startTimer(app, 3000);
        TimerHelper.startTimer(app, 5000);
        idle(3100);
        // At 3.1 s only the 5 s timer can still be running.
        assertTrue(TimerHelper.isTimerRunning());
    }

    @Test
    public void listenerTimerTellsItsListenerAndBroadcastsNothing() {
        final List<String> calls = new ArrayList<>();
        TimerHelper.startTimer(2000, new TimerHelper.OnTimerProgressListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        idle(2100);
        // The last call is the finish, and at least one tick came before it.
        assertEquals("finish", calls.get(calls.size() - 1));
        assertTrue(calls.contains("tick"));
        // Listener mode sends no broadcast at all.
        assertTrue(broadcasts().isEmpty());
        assertFalse(TimerHelper.isTimerRunning());
    }
}
