/*
 * Shows the video of one track, chosen by the track id in the launching intent, and keeps it in
 * step with orientation, preferences and broadcasts. onCreate applies the theme and fullscreen
 * preferences, loads the Track and registers a receiver for service and timer actions. initialize
 * then sets the screen-on flag and the exit button and calls restartPlayer and adjustDecorations.
 * restartPlayer runs again on each resume and configuration change, so scaling follows the current
 * orientation, while onPause pauses the player. Timer ticks redraw a countdown overlay, and
 * finishing broadcasts close the activity with result BCAST_FINISH.
 */
package com.albevel.ambience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 2001;
    /**
     * Result code set before every broadcast-driven finish, so the caller can tell it apart from a
     * back-press or exit-button close, which set no result here.
     */
    public static final int BCAST_FINISH = 2002;

    private static final boolean EXIT_BUTTON = true;
    private static final boolean LOCK_BUTTON = false;

    private SharedPreferences mPrefs;
    /**
     * This activity's own player. It is created lazily in restartPlayer and released in onDestroy.
     */
    private CustomExoPlayer mVideoPlayer;

    /**
     * Loaded once in onCreate from the intent's track id, which is 0 when the extra is missing;
     * restartPlayer and adjustDecorations read its videoId, videoPivot and frameId, so it must be
     * set before initialize runs.
     */
    public Track mTrack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate; the reverse slide pairs with the plain slide played when
        // leaving through back or the exit button.
        overridePendingTransition(R.anim.slide_in_reverse, R.anim.slide_out_reverse);

        mPrefs = getSharedPreferences(Const.PREF_FILE_NAME, MODE_PRIVATE);

        // setTheme has to come before super.onCreate and setContentView, or the layout would be
        // inflated with the manifest theme and night mode would not apply.
        if(mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false)){
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Fullscreen
        if(mPrefs.getBoolean(Const.PREF_VID_FULLS, true)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        int trackId = getIntent().getIntExtra(Const.PREF_VID_TRACK, 0);

        TrackHelper helper = new TrackHelper(this);
        mTrack = helper.getTrack(trackId);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY);
        filter.addAction(MainService.ACTION_STOP_PLAYING_TO_ACTIVITY);
        filter.addAction(MainService.ACTION_CLOSE_FINISH_TO_ACTIVITY);
        filter.addAction(TimerHelper.ACTION_TIMER_TICKER_TO_ACTIVITY);
        filter.addAction(TimerHelper.ACTION_TIMER_FINISH_TO_ACTIVITY);
        filter.addAction(TimerHelper.ACTION_TIMER_CANCEL_TO_ACTIVITY);
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while the
        // activity is paused or in the background.
        registerReceiver(mReceiver, filter);

        initialize();
    }

    @Override
    public void onDestroy(){

        // Undoes the flag added in onCreate, reading the same preference with the same default of
        // true.
        if(mPrefs.getBoolean(Const.PREF_VID_FULLS, true)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        unregisterReceiver(mReceiver);

        super.onDestroy();
        // The player goes with its activity, so it is paused and released.
        pauseVideo();
        // mVideoPlayer is non-null here because onCreate always reaches restartPlayer through
        // initialize.
        mVideoPlayer.stop(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Only pauses; onResume brings playback back through restartPlayer.
        pauseVideo();
    }

    @Override
    public void onResume(){
        super.onResume();
        // On first start this is the second restartPlayer call, after the one in initialize; each
        // call stops the player and asks it to play the track again with scaling for the current
        // orientation.
        restartPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Both steps read the orientation from getResources(), so the scaling and the frame
        // overlay switch along with the layout.
        restartPlayer();
        adjustDecorations();

        super.onConfigurationChanged(newConfig);
    }


    public void initialize(){

        // Screen Lock
        if(mPrefs.getBoolean(Const.PREF_VID_LOCKS, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Exit button
        ImageView exitButton = findViewById(R.id.exit_button);

        exitButton.setImageResource(R.drawable.video_action_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, unlike the broadcast paths, and plays the same leaving
                // slide as onBackPressed.
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        restartPlayer();

        adjustDecorations();
    }

    public void restartPlayer(){

        // Created on first use only; later calls reuse the same player and just stop it before
        // reattaching the view and playing again.
        if(mVideoPlayer == null) {
            mVideoPlayer = new CustomExoPlayer(this);
        }
        mVideoPlayer.stop(false);

        TextureView textureView = findViewById(R.id.video_view);
        mVideoPlayer.setTextureView(textureView);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape these four videos are fitted INSIDE at factor 1.0, and every other
            // video keeps its own pivot at factor 0.60; in portrait every video uses its pivot at
            // 1.0.
            if(mTrack.videoId == R.raw.video_airplane
                    || mTrack.videoId == R.raw.video_didge
                    || mTrack.videoId == R.raw.video_zen
                    || mTrack.videoId == R.raw.video_heater) {

                mVideoPlayer.setScaleType(CustomExoPlayer.ScaleType.INSIDE);
                mVideoPlayer.setScaleFactor(1.0f);

            } else {

                mVideoPlayer.setScaleType(CustomExoPlayer.ScaleType.FREE_PIVOT);
                mVideoPlayer.setFreePivot(mTrack.videoPivot);
                mVideoPlayer.setScaleFactor(0.60f);

            }

        } else {

            mVideoPlayer.setScaleType(CustomExoPlayer.ScaleType.FREE_PIVOT);
            mVideoPlayer.setFreePivot(mTrack.videoPivot);
            mVideoPlayer.setScaleFactor(1.0f);
        }

        mVideoPlayer.play(mTrack.videoId);
    }

    public void pauseVideo(){
        if(mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    public void adjustDecorations(){

        // Screen orientation specific settings
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            findViewById(R.id.video_frame_landscape).setVisibility(View.GONE);

            ImageView frameView = findViewById(R.id.video_frame);

            if(mTrack.frameId > 0){
                frameView.setImageResource(mTrack.frameId);
                frameView.setVisibility(View.VISIBLE);
            } else {
                frameView.setVisibility(View.GONE);
            }

        } else {

            findViewById(R.id.video_frame).setVisibility(View.GONE);

            ImageView frameView = findViewById(R.id.video_frame_landscape);

             // In landscape the frame is also left out for the airplane and car videos, even when
             // they have one.
             if(mTrack.frameId > 0 && mTrack.videoId != R.raw.video_airplane
                     && mTrack.videoId != R.raw.video_car){
                 frameView.setImageResource(mTrack.frameId);
                 frameView.setVisibility(View.VISIBLE);
             } else {
                 frameView.setVisibility(View.GONE);
             }
        }

        // to be sure
        findViewById(R.id.exit_button).setVisibility( (EXIT_BUTTON ? View.VISIBLE : View.GONE));

        updateTimerView();
    }

    public void updateTimerView(){

        ImageView timerView = findViewById(R.id.timer_view);

        // While the timer runs, a new TextDrawable with white bold size-16 text and a black
        // outline is built on every call and set as the image.
        if(TimerHelper.isTimerRunning()) {

            TextDrawable drawable = new TextDrawable(this);
            drawable.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            drawable.setTextColor(Color.WHITE);
            drawable.setTypeface(drawable.getTypeface(), Typeface.BOLD);
            drawable.setTextSize(16);
            drawable.setStroke(true, 1.0f, Color.BLACK);
            timerView.setImageDrawable(drawable);

            // Shows mm:ss with zero padding, and hours are dropped by % 3600; for example
            // 3,725,000 ms gives 3725 s, minutes (3725 % 3600) / 60 = 2, secs 5, text "02:05".
            int seconds = TimerHelper.getMillis() / 1000;
            int minutes = (seconds % 3600) / 60;
            int secs = (seconds % 60);
            drawable.setText((minutes > 9 ? "" : "0") + minutes + ":" + (secs > 9 ? "" : "0") + secs);

            timerView.setVisibility(View.VISIBLE);

        } else {
            timerView.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Intents without an action are ignored; the checks below have no else, so each action
            // is tested independently.
            if(action == null){
                return;
            }

            // The three service actions and the timer-finish action all end the activity the same
            // way, setting BCAST_FINISH first so the caller receives it.
            if(action.equals(MainService.ACTION_HANDLE_TIMER_TO_ACTIVITY)){
                VideoActivity.this.setResult(BCAST_FINISH, new Intent());
                finish();
            }

            if(action.equals(MainService.ACTION_STOP_PLAYING_TO_ACTIVITY)){
                VideoActivity.this.setResult(BCAST_FINISH, new Intent());
                finish();
            }

            if(action.equals(MainService.ACTION_CLOSE_FINISH_TO_ACTIVITY)){
                VideoActivity.this.setResult(BCAST_FINISH, new Intent());
                finish();
            }


            // Ticks and cancellation only redraw the overlay; updateTimerView hides it whenever
            // TimerHelper reports no running timer.
            if(action.equals(TimerHelper.ACTION_TIMER_TICKER_TO_ACTIVITY)){
                updateTimerView();
            }

            if(action.equals(TimerHelper.ACTION_TIMER_FINISH_TO_ACTIVITY)){
                VideoActivity.this.setResult(BCAST_FINISH, new Intent());
                finish();
            }

            if(action.equals(TimerHelper.ACTION_TIMER_CANCEL_TO_ACTIVITY)){
                updateTimerView();
            }
        }
    };
}
