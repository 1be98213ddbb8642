/*
 * Wraps one android MediaPlayer with a State value and readiness flags, so that play, pause, stop
 * and resume calls that would change nothing are ignored. play(int) takes one of two paths. With a
 * TextureView set, it loads the raw resource, prepares it asynchronously and starts once three
 * things have happened in any order: the play request, preparation and the surface becoming
 * available. Without a view, it cross-fades the same MediaPlayer to the new resource on a timer
 * thread. mCurrentPosition is shared by pause, resume, setPosition and stop, and mCurrentVolume is
 * the level fades aim for; setTextureView must come before play(int) for the video path.
 */
package com.albevel.ambience.other;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomMediaPlayer {

    private final Context mContext;
    private MediaPlayer mPlayer;

    private MediaPlayerListener mListener;

    /**
     * Id of the last track requested through play(int), compared there to skip or resume a repeat
     * of the same track; 0 until the first request.
     */
    private int mCurrentTrackId = 0;
    /**
     * Position in milliseconds saved by pause and setPosition, used again by resume and by the
     * first start after preparation.
     */
    private int mCurrentPosition = 0;
    private float mCurrentVolume = 1.0f;

    /**
     * These flags gate play(): a start happens only with a data source, finished preparation, a
     * recorded request and, when a view is set, an available surface; initialize clears the middle
     * two.
     */
    private boolean mIsDataSourceSet = false;
    private boolean mIsMediaPrepared = false;
    private boolean mIsPlayCalled = false;
    private State mState = State.UNINITIALIZED;

    private TextureView mTextureView = null;
    private boolean mIsViewAvailable = false;
    /**
     * Last video size reported by the player in pixels, which updateTextureViewSize scales
     * against.
     */
    private float mVideoHeight = 0.0f;
    private float mVideoWidth = 0.0f;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;

    public enum ScaleType {
        CENTER_CROP, TOP, BOTTOM
    }

    public enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    public interface MediaPlayerListener {
        void onMediaPrepared();
        void onMediaEnd();
    }

    public CustomMediaPlayer(Context context) {
        mContext = context;
        initialize();
    }

    public void setListener(MediaPlayerListener listener){
        mListener = listener;
    }

    /**
     * Creates the MediaPlayer once and afterwards only resets it back to idle so a new data source
     * can be set; because the constructor calls this, mPlayer is non-null from then on.
     */
    private void initialize() {
        if(mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }

        mIsMediaPrepared = false;
        mIsPlayCalled = false;
        mState = State.UNINITIALIZED;
    }

    private void setDataSource(int trackId) {
        initialize();

        try {
            // A raw resource is a slice of the package file, so the descriptor's start offset and
            // length are passed along, and it is closed once setDataSource has it; a null
            // descriptor or an IOException leaves the player reset and unprepared.
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(trackId);
            if (afd == null) {
                return;
            }

            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mIsDataSourceSet = true;

            prepare();
        } catch (IOException e) {
        }
    }

    private void setDataSource(String path) {
        initialize();

        try {
            mPlayer.setDataSource(path);
            mIsDataSourceSet = true;
            prepare();
        } catch (IOException e) {
        }
    }

    private void setDataSource(Context context, Uri uri) {
        initialize();

        try {
            mPlayer.setDataSource(context, uri);
            mIsDataSourceSet = true;
            prepare();
        } catch (IOException e) {
        }
    }

    private void prepare() {

        try {

            // The size listener is needed only for video: each reported size updates the fields
            // and rescales the view.
            if (mTextureView != null) {
                mPlayer.setOnVideoSizeChangedListener(
                        new MediaPlayer.OnVideoSizeChangedListener() {
                            @Override
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                mVideoWidth = width;
                                mVideoHeight = height;
                                updateTextureViewSize();
                            }
                        });
            }

            // Completion marks END, so a later play() seeks back to 0 before starting; a looping
            // player does not complete.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mState = State.END;
                    if(mListener != null){
                        mListener.onMediaEnd();
                    }
                }
            });

            mPlayer.prepareAsync();
            // Playback starts here only if play() was already requested and either no view is set
            // or its surface is ready; otherwise onSurfaceTextureAvailable or a later play()
            // starts it. The listener is told in every case.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mIsMediaPrepared = true;
                    if (mIsPlayCalled && mTextureView == null) {
                        play();
                    } else if (mIsPlayCalled && mIsViewAvailable) {
                        play();
                    }

                    if(mListener != null){
                        mListener.onMediaPrepared();
                    }
                }
            });

        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
        }
    }

    private void play() {

        if (!mIsDataSourceSet) {
            return;
        }
        // The request is recorded before the readiness checks so that onPrepared or
        // onSurfaceTextureAvailable can complete it later.
        mIsPlayCalled = true;

        if (!mIsMediaPrepared) {
            return;
        }

        if (mTextureView != null && !mIsViewAvailable) {
            return;
        }

        // PAUSE continues from the player's own paused spot, STOP and END rewind to 0, and the
        // first start after preparation, still UNINITIALIZED, seeks to the saved mCurrentPosition.
        if (mState == State.PLAY) {
            return;
        }

        if (mState == State.PAUSE) {
            mState = State.PLAY;
            mPlayer.start();
            return;
        }

        if (mState == State.END || mState == State.STOP) {
            mState = State.PLAY;
            mPlayer.seekTo(0);
            mPlayer.start();
            return;
        }

        mState = State.PLAY;
        mPlayer.seekTo(mCurrentPosition);
        mPlayer.start();
    }


    public void play(int trackId){
        if(mPlayer == null){
            initialize();
        }

        // A repeat of the current track does nothing while playing and resumes while paused; in
        // any other state it is loaded again.
        if(mCurrentTrackId == trackId) {
            if (mState == State.PLAY) {
                return;
            }

            if (mState == State.PAUSE) {
                resume();
                return;
            }
        }

        // Video playback goes straight to the texture view, audio cross-fades
        if(mTextureView != null){
            // With a view, the resource is loaded and prepared asynchronously, and play() then
            // only records the request until preparation and the surface are ready.
            mCurrentTrackId = trackId;
            setDataSource(trackId);
            play();
        } else {
            mCurrentTrackId = trackId;
            // mPlayer is non-null here, so the fade lasts 500 ms in 50 ms steps; State becomes
            // PLAY at once, before the timer thread has started the new track.
            int fadeDuration = (mPlayer == null ? 1000 : 500);
            playSoundTransition(mContext, trackId, mCurrentVolume, fadeDuration, 50);
            mState = State.PLAY;
        }

    }

    public void stop(boolean backToHome) {
        // Stopped or finished players are left alone; a paused player is marked STOP without
        // moving, and only one still playing is rewound when backToHome is true.
        if (mState == State.STOP) {
            return;
        }

        if (mState == State.END) {
            return;
        }

        mState = State.STOP;

        if (mPlayer.isPlaying()) {
            mPlayer.pause();

            if(backToHome){
                mCurrentPosition = 0;
                mPlayer.seekTo(0);
            }
        }
    }

    public void pause() {
        if (mState == State.PAUSE) {
            return;
        }

        if (mState == State.STOP) {
            return;
        }

        if (mState == State.END) {
            return;
        }

        // The position is saved before pausing so resume can seek back to it.
        mCurrentPosition = mPlayer.getCurrentPosition();
        mState = State.PAUSE;

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mState == State.PLAY) {
            return;
        }

        // Starts from the saved position in any state but PLAY, including STOP and END, without
        // the readiness checks play() makes.
        mState = State.PLAY;
        mPlayer.seekTo(mCurrentPosition);
        mPlayer.start();
    }

    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    public boolean isLooping() {
        return mPlayer != null && mPlayer.isLooping();
    }

    public void setLooping(boolean looping) {
        if(mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    public int getPosition() {
        if(mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void setPosition(int position) {
        mCurrentPosition = position;
        mPlayer.seekTo(position);
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public float getVolume() {
        return mCurrentVolume;
    }

    public void setVolume(float volume) {
        // Stored even without a player, so the next cross-fade aims at it.
        mCurrentVolume = volume;
        if(mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public void setTextureView(TextureView textureView) {
        mTextureView = textureView;
        // A non-null view switches play(int) to the video path and makes prepare register the size
        // listener.
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // The surface wraps the view's texture and becomes the player's output; if
                    // play was requested and preparation already finished, this was the missing
                    // step, so playback starts now.
                    Surface surface = new Surface(surfaceTexture);
                    mPlayer.setSurface(surface);
                    mIsViewAvailable = true;
                    if (mIsDataSourceSet && mIsPlayCalled && mIsMediaPrepared) {
                        play();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            };

    private void updateTextureViewSize() {
        if(mTextureView == null){
            return;
        }

        float viewWidth = mTextureView.getWidth();
        float viewHeight = mTextureView.getHeight();
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // Example: a 1920x1080 video in a 1080x1920 view fails the first three tests and matches
        // the last, so scaleX = (1920/1080)/(1080/1920) ≈ 3.16 and scaleY stays 1, which stretches
        // the squeezed width back to the video's aspect ratio and crops the sides.
        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        } else if (viewWidth > mVideoWidth) {
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        } else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        int postScaleX = 0;
        int postScaleY = 0;

        // The scale type only picks the pivot: TOP scales about the top-left corner, BOTTOM about
        // the bottom-right and CENTER_CROP about the centre, truncated to whole pixels.
        switch (mScaleType){
            case TOP:
                postScaleX = 0;
                postScaleY = 0;
                break;
            case BOTTOM:
                postScaleX = (int) viewWidth;
                postScaleY = (int) viewHeight;
                break;
            case CENTER_CROP:
            default:
                postScaleX = (int) (viewWidth / 2);
                postScaleY = (int) (viewHeight / 2);
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, postScaleX, postScaleY);
        mTextureView.setTransform(matrix);
    }


    // ------------ private area

    private float mFadingVolume = 0.0f;
    /**
     * Timer of the newest fade; ticks of older timers compare themselves with it and stop.
     */
    private Timer mFadeTimer;

    /**
     * Fades the current sound out, switches the player to newTrackId and fades back in to
     * currentVolume, all on a timer thread.
     */
    private synchronized void playSoundTransition(final Context context, final int newTrackId, final float currentVolume, final int fadeDuration, final int fadeInterval) {

        // if first track
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            return;
        }

        // mFadingVolume starts at the current level for the fade-out; -1 marks that the next step
        // must load the new track, so a silent player goes straight to loading.
        mFadingVolume = currentVolume;
        AtomicBoolean isFadingOut = new AtomicBoolean(true);

        // If another track is not playing
        if (!mPlayer.isPlaying()) {
            mFadingVolume = -1.0f;
            isFadingOut.set(false);
        }

        // Step per tick, with integer division for the count: 500 / 50 gives 10 steps, so a volume
        // of 1.0 moves by 0.1 per tick.
        final float deltaVolume = currentVolume / (fadeDuration / fadeInterval);

        // A daemon timer does not keep the process alive. Ticks run on the timer thread, not the
        // main thread. A new fade replaces the one still running: the old timer's next tick ends it.
        Timer fadeTimer = mFadeTimer = new Timer(true);

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A tick from a replaced timer, or with no player, cancels its own timer and
                // touches nothing else.
                if (mPlayer == null || fadeTimer != mFadeTimer) {
                    fadeTimer.cancel();
                    fadeTimer.purge(); //try to free resources
                    return;
                }

                // Fade-out lowers the volume one step per tick; once it reaches zero, the same
                // tick falls through into the fade-in branch below.
                if (isFadingOut.get()) {
                    // fading out;
                    if (mFadingVolume > 0.0f) {
                        mFadingVolume -= deltaVolume;
                        try {
                            mPlayer.setVolume(mFadingVolume, mFadingVolume);

                        } catch (Exception e) {
                        }
                    } else {
                        mFadingVolume = -1.0f;
                        isFadingOut.set(false);
                    }
                }

                if (!isFadingOut.get()) {
                    // Loading runs on the timer thread, and prepare() blocks it; the track is
                    // looped and started silent at volume 0, and any failure is ignored while the
                    // fade carries on.
                    if (mFadingVolume == -1.0f) {
                        mFadingVolume = 0.0f;
                        try {
                            mPlayer.stop();
                            mPlayer.reset();
                            // from resources
                            mPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + newTrackId));
                            mPlayer.prepare();

                            mPlayer.setLooping(true);
                            mPlayer.setVolume(0.0f, 0.0f);
                            mPlayer.start();

                        } catch (Exception e) {
                        }
                    }

                    // fading in;
                    if (mFadingVolume <= currentVolume) {
                        mFadingVolume += deltaVolume;
                        try {
                            mPlayer.setVolume(mFadingVolume, mFadingVolume);
                        } catch (Exception ignored) {
                        }
                    } else {

                        // Once the level has passed currentVolume the fade is over: the timer
                        // stops and the volume is set exactly to currentVolume because the last
                        // step overshoots; with 1.0 and steps of 0.1 this happens after about
                        // eleven rising ticks.
                        fadeTimer.cancel();
                        fadeTimer.purge();
                        try {
                            mPlayer.setVolume(currentVolume, currentVolume);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };

        // One tick at a time, and none while play(int) sets up the next fade.
        fadeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mFadeTimer is written under this same lock, so an older timer's tick always sees
                // its replacement and cancels itself; the first tick comes fadeInterval ms after
                // scheduling.
                synchronized (CustomMediaPlayer.this) {
                    timerTask.run();
                }
            }
        }, fadeInterval, fadeInterval);
    }
}
