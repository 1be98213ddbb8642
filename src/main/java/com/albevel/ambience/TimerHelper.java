/*
 * Runs one app-wide countdown kept in static fields, reporting progress either by broadcasting
 * intents to a service and an activity or by calling one listener. Either startTimer cancels any
 * running countdown first, so at most one exists, and each tick stores the remaining time in
 * mMillis for getMillis. Finishing or stopTimer resets mMillis to 0 and clears mTimer, which is
 * what isTimerRunning checks. mBroadcast records which variant started last, and stopTimer reads
 * it to decide whether to send cancel broadcasts through the saved mContext.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

public class TimerHelper {

    /**
     * Each tick, finish or cancel event goes out twice, once with the service action and once with
     * the activity action, and no intent carries extras.
     */
    public static final String ACTION_TIMER_TICKER_TO_SERVICE = "coms.scd.whitenoise.ACTION_TIMER_TICKER_TO_SERVICE";
    public static final String ACTION_TIMER_FINISH_TO_SERVICE = "coms.scd.whitenoise.ACTION_TIMER_FINISH_TO_SERVICE";
    public static final String ACTION_TIMER_CANCEL_TO_SERVICE = "coms.scd.whitenoise.ACTION_TIMER_CANCEL_TO_SERVICE";
    public static final String ACTION_TIMER_TICKER_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_TIMER_TICKER_TO_ACTIVITY";
    public static final String ACTION_TIMER_FINISH_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_TIMER_FINISH_TO_ACTIVITY";
    public static final String ACTION_TIMER_CANCEL_TO_ACTIVITY = "coms.scd.whitenoise.ACTION_TIMER_CANCEL_TO_ACTIVITY";

    private static CountDownTimer mTimer;
    private static OnTimerProgressListener mListener;
    private static boolean mBroadcast;
    private static Context mContext;

    private static int mMillis;

    public interface OnTimerProgressListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static void startTimer(final Context context, int afterMillisec) {
        mContext = context;
        mBroadcast = true;
        // Cancelling does not call the old timer's onFinish, so a replaced countdown sends no
        // finish event.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(afterMillisec, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time fits an int up to Integer.MAX_VALUE ms, about 24.8 days.
                mMillis = (int) millisUntilFinished;

                // Tick intents carry no value, so receivers read the remaining time through
                // getMillis.
                context.sendBroadcast(new Intent(ACTION_TIMER_TICKER_TO_SERVICE));
                context.sendBroadcast(new Intent(ACTION_TIMER_TICKER_TO_ACTIVITY));
            }

            @Override
            public void onFinish() {

                mMillis = 0;
                mTimer = null;
                mListener = null;

                context.sendBroadcast(new Intent(ACTION_TIMER_FINISH_TO_SERVICE));
                context.sendBroadcast(new Intent(ACTION_TIMER_FINISH_TO_ACTIVITY));
            }

        };
        mTimer.start();
    }

    public static void startTimer(int afterMillisec, OnTimerProgressListener onTimerProgressListener) {
        mListener = onTimerProgressListener;
        mBroadcast = false;
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new CountDownTimer(afterMillisec, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // !!! Cast is intended (long to int)
                mMillis = (int) millisUntilFinished;

                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {

                mMillis = 0;

                // The listener runs before mTimer and mListener are cleared, so isTimerRunning
                // still returns true inside its onFinish.
                if (mListener != null) {
                    mListener.onFinish();
                }

                mTimer = null;
                mListener = null;
            }

        };
        mTimer.start();
    }

    public static void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        // mBroadcast keeps the mode of the most recent start, so cancel broadcasts go out whenever
        // that start used the broadcast variant, even if its countdown already finished.
        if (mBroadcast) {
            mContext.sendBroadcast(new Intent(ACTION_TIMER_CANCEL_TO_SERVICE));
            mContext.sendBroadcast(new Intent(ACTION_TIMER_CANCEL_TO_ACTIVITY));
        }

        mMillis = 0;
        mTimer = null;
        mListener = null;
    }

    public static boolean isTimerRunning() {
        if (mTimer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only as fresh as the last tick, so it can trail the real remaining time by up to about a
     * second; 0 after finish or stop.
     */
    public static int getMillis() {
        return mMillis;
    }
}
