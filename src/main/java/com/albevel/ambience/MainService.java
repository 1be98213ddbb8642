/*
 * Keeps a foreground notification with three buttons while sounds play and reacts to broadcasts
 * from those buttons and from TimerHelper. onCreate builds the fixed notification parts once,
 * onStartCommand posts the notification through startForeground and registers mReceiver, and each
 * timer tick or cancel rebuilds the notification. The stop, close and timer-finish broadcasts stop
 * every player in PlayerPool, remove the notification and stop the service. The stop and close
 * handlers also stop the timer and broadcast the matching _TO_ACTIVITY action. Whether the
 * notification is showing is mirrored in shared preferences under PREF_NOTIF_OUT.
 */
package com.albevel.ambience;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MainService extends Service {
    public static final String CHANNEL_ID = "CHANNEL_AMB";
    public static final int NOTIFICATION_ID = 1501;
    /**
     * Each _TO_SERVICE action is sent by a notification button and handled by mReceiver. Each
     * _TO_ACTIVITY action is broadcast back after that handling is done.
     */
    public static final String ACTION_HANDLE_TIMER_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_HANDLE_TIMER_TO_ACTIVITY";
    public static final String ACTION_HANDLE_TIMER_TO_SERVICE = "coms.scd.whitenoise.ACTION_HANDLE_TIMER_TO_SERVICE";
    public static final String ACTION_STOP_PLAYING_TO_SERVICE = "coms.scd.whitenoise.ACTION_STOP_PLAYING_TO_SERVICE";
    public static final String ACTION_STOP_PLAYING_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_STOP_PLAYING_TO_ACTIVITY";
    public static final String ACTION_CLOSE_FINISH_TO_SERVICE = "coms.scd.whitenoise.ACTION_CLOSE_FINISH_TO_SERVICE";
    public static final String ACTION_CLOSE_FINISH_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_CLOSE_FINISH_TO_ACTIVITY";

    /**
     * Opened first in onCreate, because generateNotification and mReceiver both write to it.
     */
    private SharedPreferences mPrefs;
    private CharSequence mNotificationContent;
    private CharSequence mNotificationTitle;
    private Bitmap mLargeIconBitmap;
    private PendingIntent mContentPendingIntent;
    /**
     * The three button actions are built once in onCreate and added, in this order, to every
     * notification that generateNotification builds.
     */
    private NotificationCompat.Action mAction1;
    private NotificationCompat.Action mAction2;
    private NotificationCompat.Action mAction3;
    /**
     * Looked up again on every generateNotification and cancelNotification call rather than only
     * in onCreate.
     */
    private NotificationManager mManager;

    // Handles the notification buttons and the timer events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null)
                return;

            // The timer button collapses the notification shade and brings LauncherActivity
            // forward. It commits ACTION_HANDLE_TIMER_TO_ACTIVITY under PREF_EXTRA_TAG first, and
            // commit() writes synchronously, so the tag is stored before the activity starts. The
            // broadcast that follows also reaches any activity that is already running.
            if (action.equals(ACTION_HANDLE_TIMER_TO_SERVICE)){
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent timer = new Intent();
                timer.setAction(Intent.ACTION_MAIN);
                timer.addCategory(Intent.CATEGORY_LAUNCHER);
                timer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                timer.setComponent(new ComponentName(getPackageName(), LauncherActivity.class.getName()));
                mPrefs.edit().putString(Const.PREF_EXTRA_TAG, ACTION_HANDLE_TIMER_TO_ACTIVITY).commit();
                startActivity(timer);
                sendBroadcast(new Intent(ACTION_HANDLE_TIMER_TO_ACTIVITY));
            }

            // The stop and close handlers run the same teardown: stop the players, stop the timer,
            // clear the notification and stop the service. They differ only in which action they
            // broadcast back to the activity.
            if (action.equals(ACTION_STOP_PLAYING_TO_SERVICE)){
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                PlayerPool.stopPlayers();
                TimerHelper.stopTimer();
                cancelNotification();
                stopSelf();
                sendBroadcast(new Intent(ACTION_STOP_PLAYING_TO_ACTIVITY));
            }

            if (action.equals(ACTION_CLOSE_FINISH_TO_SERVICE)){
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                PlayerPool.stopPlayers();
                TimerHelper.stopTimer();
                cancelNotification();
                stopSelf();
                sendBroadcast(new Intent(ACTION_CLOSE_FINISH_TO_ACTIVITY));
            }

            // A timer tick rebuilds the notification so its subtext shows the time left.
            if (action.equals(TimerHelper.ACTION_TIMER_TICKER_TO_SERVICE)) {
                generateNotification();
            }

            // When the timer finishes, this handler stops the players and the service without
            // calling TimerHelper.stopTimer and without broadcasting to the activity.
            if (action.equals(TimerHelper.ACTION_TIMER_FINISH_TO_SERVICE)) {
                PlayerPool.stopPlayers();
                cancelNotification();
                stopSelf();
            }

            // Rebuilds the notification so its subtext shows TimerHelper's state after the cancel.
            if (action.equals(TimerHelper.ACTION_TIMER_CANCEL_TO_SERVICE)) {
                generateNotification();
            }
        }
    };

    @Override
    public void onCreate() {
        mPrefs = getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);
        super.onCreate();
        mNotificationTitle = getResources().getString(R.string.notif_playing);
        mNotificationContent = getResources().getString(R.string.notif_content_open);
        // Decoded once here and reused as the large icon of every notification built afterwards.
        mLargeIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Intent contentIntent = new Intent(this, LauncherActivity.class);
        contentIntent.setAction(Intent.ACTION_MAIN);
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request codes 10 to 13 keep the four PendingIntents distinct. FLAG_CANCEL_CURRENT
        // replaces any PendingIntent left with the same code by an earlier service instance.
        mContentPendingIntent = PendingIntent.getActivity(this, 10, contentIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        String action1 = getResources().getString(R.string.notif_action_timer);
        String action2 = getResources().getString(R.string.notif_action_stop);
        String action3 = getResources().getString(R.string.notif_action_close);

        // Each button sends an action-only broadcast, which the IntentFilter registered in
        // onStartCommand routes to mReceiver.
        Intent intent2 = new Intent(ACTION_HANDLE_TIMER_TO_SERVICE);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 11, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
        mAction1 = new NotificationCompat.Action(R.drawable.action_empty, action1, pendingIntent2);

        Intent intent3 = new Intent(ACTION_STOP_PLAYING_TO_SERVICE);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 12, intent3, PendingIntent.FLAG_CANCEL_CURRENT);
        mAction2 = new NotificationCompat.Action(R.drawable.action_empty, action2, pendingIntent3);

        Intent intent4 = new Intent(ACTION_CLOSE_FINISH_TO_SERVICE);
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(this, 13, intent4, PendingIntent.FLAG_CANCEL_CURRENT);
        mAction3 = new NotificationCompat.Action(R.drawable.action_empty, action3, pendingIntent4);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        generateNotification();

        // The filter lists exactly the six actions that mReceiver checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HANDLE_TIMER_TO_SERVICE);
        filter.addAction(ACTION_STOP_PLAYING_TO_SERVICE);
        filter.addAction(ACTION_CLOSE_FINISH_TO_SERVICE);
        filter.addAction(TimerHelper.ACTION_TIMER_TICKER_TO_SERVICE);
        filter.addAction(TimerHelper.ACTION_TIMER_FINISH_TO_SERVICE);
        filter.addAction(TimerHelper.ACTION_TIMER_CANCEL_TO_SERVICE);
        registerReceiver(mReceiver, filter);

        // START_NOT_STICKY means the system will not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelNotification();
        // Undoes the registerReceiver call made in onStartCommand.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void generateNotification() {
        // Set to true on every build. cancelNotification sets it back to false.
        mPrefs.edit().putBoolean(Const.PREF_NOTIF_OUT, true).commit();
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();

        String number_text;

        // Formats the remaining time as mm:ss and discards whole hours. For example, 125000 ms
        // gives 125 s, 125 % 3600 / 60 = 2 minutes and 125 % 60 = 5 seconds, so "02:05". 3725000
        // ms also gives "02:05".
        if(TimerHelper.isTimerRunning()){
            int millis = TimerHelper.getMillis();
            int seconds = millis / 1000;
            int minutes = seconds % 3600 / 60;
            int secs = seconds % 60;

            number_text = ""+ (minutes > 9 ? "" : "0") + minutes + ":"+ (secs > 9 ? "" : "0") + secs;
        } else {
            number_text = getResources().getString(R.string.notif_timer_not_set);
        }

        // Notification channels exist only from API 26, which is the first level above N_MR1.
        // Sound and vibration are off so the rebuild on every timer tick stays silent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_ID);
            channel.setSound(null, null);
            channel.enableVibration(false);
            mManager.createNotificationChannel(channel);
        }

        Notification notif = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setWhen(when)
                .setSubText(number_text)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(mLargeIconBitmap)
                .setContentTitle(mNotificationTitle)
                .setContentText(mNotificationContent)
                .setContentIntent(mContentPendingIntent)
                .addAction(mAction1)
                .addAction(mAction2)
                .addAction(mAction3)
                .build();

        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        notif.flags |= Notification.FLAG_ONGOING_EVENT;

        // Calling startForeground again with the same NOTIFICATION_ID replaces the posted
        // notification in place instead of adding a new one.
        startForeground(NOTIFICATION_ID, notif);

    }

    private void cancelNotification() {
        mPrefs.edit().putBoolean(Const.PREF_NOTIF_OUT, false).commit();
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification by the same NOTIFICATION_ID that startForeground used.
        mManager.cancel(NOTIFICATION_ID);
    }
}
