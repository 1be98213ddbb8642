/*
 * Runs MainService through a ServiceController and checks its foreground notification. The sub
 * text shows the timer, and three actions have pending intents that are fired to open the timer
 * dialog, to stop the sounds and the timer, or to close the app. Tests that need sound playing
 * start MainActivity first and tap a tile through AppTest's play.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sdsmdg.harjot.crollerTest.Croller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class MainServiceTest extends AppTest {

    private ServiceController<MainService> controller;
    private MainService service;

    private Notification startService() {
        // Uses flags 0 and start id 1; after create and onStartCommand, the last foreground
        // notification is read back.
        controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        service = controller.get();
        return shadowOf(service).getLastForegroundNotification();
    }

    private static String subText(Notification notification) {
        // Throws if the notification has no sub text.
        return notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString();
    }

    @Test
    public void ongoingNotificationShowsTimerAndThreeActions() {
        Notification notification = startService();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Timer not set", subText(notification));
        assertEquals(3, notification.actions.length);
        assertEquals("Timer", notification.actions[0].title.toString());
        assertEquals("Stop", notification.actions[1].title.toString());
        assertEquals("Close", notification.actions[2].title.toString());

        TimerHelper.startTimer(app, 125000);
        idle(100);
        // 125000 ms is 2 minutes 5 seconds, shown as 02:05 once the looper runs the timer's
        // update.
        assertEquals("02:05", subText(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void timerActionOpensTheAppAtTheTimerDialog() throws Exception {
        startService().actions[0].actionIntent.send();
        idle(100);
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The launch comes from outside an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The EULA pref is set before MainActivity is built, as start() does.
        prefs.edit().putBoolean(Const.PREF_EULA_ACCP, true).commit();
        Activity first = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        idle(100);
        // A Croller among the latest dialog's views marks it as the timer dialog.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Croller.class) != null);
    }

    @Test
    public void stopActionStopsSoundsTimerAndNotification() throws Exception {
        MainActivity activity = start();
        CustomExoPlayer player = play(activity, 2);
        TimerHelper.startTimer(app, 60000);
        startService().actions[1].actionIntent.send();
        // Runs posted tasks one at a time until the service calls stopSelf; after that the
        // notification must be gone.
        while (!shadowOf(service).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        controller.destroy(); // as the system does after stopSelf
        idle(100);
        assertFalse(player.isPlaying());
        assertFalse(TimerHelper.isTimerRunning());
        assertTrue(TimerTest.broadcasts().contains("STOP_PLAYING_TO_ACTIVITY"));
        // Stop leaves the activity open, unlike the Close action below.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeActionStopsAllAndClosesTheApp() throws Exception {
        MainActivity activity = start();
        CustomExoPlayer player = play(activity, 2);
        startService().actions[2].actionIntent.send();
        idle(100);
        assertFalse(player.isPlaying());
        // Close both stops the service itself and finishes the activity.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }
}
