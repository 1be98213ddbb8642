/*
 * Wraps one ExoPlayer that plays a raw resource on loop, either as video on an attached
 * TextureView or as audio with a volume crossfade between tracks. play creates the player lazily.
 * stop releases it and remembers the position, and pause and resume toggle playWhenReady around
 * that saved position. Video size events feed updateTextureViewSize, which sets a scale matrix on
 * the view according to the chosen ScaleType. Audio track changes run on a Timer whose ticks are
 * posted to the main looper: they fade the current track out, swap the source, then fade the new
 * one in up to the stored volume.
 */
package com.albevel.ambience;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomExoPlayer
{
	public enum ScaleType {
		NONE, INSIDE, CENTER, TOP, LEFT, BOTTOM, RIGHT, TOP_LEFT, 
		TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, FREE_PIVOT	
	}

	private final Context mContext;
	private SimpleExoPlayer mPlayer;
	/**
	 * Raw resource id of the loaded track; 0 means none, and stop resets it so the next play
	 * reloads the source.
	 */
	private int mCurrentTrackId = 0;
	/**
	 * Position in ms saved by stop and pause, and used as the seek target by play's video path and
	 * by resume.
	 */
	private long mCurrentPosition = 0;
	private float mCurrentVolume = 0.0f;
	/**
	 * Volume stepped by the fade timer; -1 marks that the old track has faded out and the new
	 * source must be prepared.
	 */
	private float mFadingVolume = 0.0f;
	private Timer mFadeTimer;
	/**
	 * True when the source itself is wrapped in a LoopingMediaSource, which isLooping counts as
	 * looping even with repeat mode off.
	 */
	private boolean mSourceLoop = false;
	
	private TextureView mTextureView = null;	
	private float mVideoHeight = 0;
	private float mVideoWidth = 0;

	private ScaleType mScaleType = ScaleType.NONE;
	/**
	 * Pivot as fractions of the view's width and height, used only by FREE_PIVOT; (0.5, 0.5) is
	 * the view centre.
	 */
	private PointF mFreePivot = new PointF(0.5f, 0.5f);
	private float mScaleFactor = 1.0f;
	
	/**
	 * Records the video's pixel size and recomputes the view transform every time the player
	 * reports a new size.
	 */
	private final VideoListener videoListener = new VideoListener() {
		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {		
			mVideoWidth = width;
			mVideoHeight = height;	
			updateTextureViewSize();
		}
				
		@Override
		public void onRenderedFirstFrame() {}
	};
	
	public CustomExoPlayer(Context context) {
		mContext = context;
	}
	
	/**
	 * Called from play only while mPlayer is null; setSource and setLooping rely on play having
	 * run first.
	 */
	private void initialize(Context context) {
		// 1. Create a default TrackSelector
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		
		mPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();		
		mPlayer.addVideoListener(videoListener);		
	}
	
	/**
	 * The looping flag wraps the source so it repeats regardless of repeat mode, and mSourceLoop
	 * records which case holds.
	 */
	private void setSource(Context context, int rawResId, boolean looping) {
		String userAgent = Util.getUserAgent(context, context.getResources().getString(R.string.app_name));		
		Uri mp4VideoUri = RawResourceDataSource.buildRawResourceUri(rawResId);				
		MediaSource videoSource = new ProgressiveMediaSource.Factory(
				new DefaultDataSourceFactory(context, userAgent)).
				createMediaSource(MediaItem.fromUri(mp4VideoUri));
		
		mSourceLoop = looping;
		if (looping) {
			LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
			mPlayer.prepare(loopingSource);
		} else {		
			mPlayer.prepare(videoSource);
		}
	}
	
	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
	}
	
	public void setFreePivot(PointF freePivot) {
		mFreePivot = freePivot;
	}
	
	public void setScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
	}
	
	public TextureView getTextureView() {
		return mTextureView;
	}
	
	public void setTextureView(TextureView textureView) {
		mTextureView = textureView;
	}
	
	public float getVolume(){
		return mCurrentVolume;
	}
	
	/**
	 * Stores the volume even without a player, so the next play or fade uses it.
	 */
	public void setVolume(float vol) {
		mCurrentVolume = vol;
		if (mPlayer != null) {
			mPlayer.setVolume(vol);
		}
	}
	
	public boolean isLooping() {	
		return (mPlayer != null && (mSourceLoop || mPlayer.getRepeatMode() == Player.REPEAT_MODE_ALL));
	}
	
	/**
	 * mPlayer must already exist, so this works only after play.
	 */
	public void setLooping(boolean looping) {
		if (looping) {
			mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
		} else {		
			mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
		}
	}
	
	/**
	 * Buffering or paused both count as not playing; only READY with playWhenReady set is playing.
	 */
	public boolean isPlaying() {
		return mPlayer != null && (mPlayer.getPlaybackState() == Player.STATE_READY) && mPlayer.getPlayWhenReady();
	}
	
	/**
	 * For the same track it returns if already playing and resumes if buffering; any other state,
	 * or a new track, reloads the source. With a TextureView the source is swapped at once and
	 * playback resumes from mCurrentPosition. Without one the change is a fade stepped every 50
	 * ms, lasting 1000 ms on a freshly created player and 500 ms otherwise.
	 */
	public void play(int rawResId) {					
		boolean firstPlay = mPlayer == null;
		if (mPlayer == null) {
			initialize(mContext);
		}
		
		if (mCurrentTrackId == rawResId) {
			int state = mPlayer.getPlaybackState();
			
			if (isPlaying()) {
				return;
			}
			
			if (state == Player.STATE_BUFFERING) {
				resume();
				return;
			}
			
		} 
		
		if (mTextureView != null) {
			mCurrentTrackId = rawResId;
			
			setSource(mContext, rawResId, true);
			setLooping(true);
			
			if (mTextureView != null) {
				mPlayer.clearVideoSurface();
				mPlayer.setVideoTextureView(mTextureView);
			}
			
			try {
				// seek last position
				mPlayer.seekTo(mCurrentPosition);			
				mPlayer.setVolume(mCurrentVolume);
				mPlayer.setPlayWhenReady(true);
			} catch (Exception e) {}			
		} else {
			
			mCurrentTrackId = rawResId;
			int duration = 500; 
			if (firstPlay) {
				duration = 1000;				
			}
			
			playSoundTransition(mContext, rawResId, mCurrentVolume, duration, 50);	
			
		}
	}

	/**
	 * The finally block clears the player and track id even if release throws, so the next play
	 * builds a fresh player. With resetPosition false the saved position survives for the next
	 * play.
	 */
	public void stop(boolean resetPosition) {
		if (mPlayer != null) {
			try {
				mCurrentPosition = mPlayer.getCurrentPosition();						
				mPlayer.stop(true);
				mPlayer.release();				
			} catch (Exception  e) {
			} finally {
				mPlayer = null;
				mCurrentTrackId = 0;
			}		
		}
		
		if (resetPosition)
			mCurrentPosition = 0;				
	}
		
	/**
	 * Acts only while playing, saving the position for resume or play to return to.
	 */
	public void pause() {
		if (mPlayer != null && isPlaying()) {
			mCurrentPosition = mPlayer.getCurrentPosition();
			mPlayer.setPlayWhenReady(false);
		}
	}
	
	/**
	 * Seeks to the saved position first, so resuming after a buffering stall restarts from where
	 * pause or stop left it.
	 */
	public void resume() {
		if (mPlayer != null && !isPlaying()) {
			mPlayer.seekTo(mCurrentPosition);
			mPlayer.setPlayWhenReady(true);				
		}
	}
		
	/**
	 * Scales the view content to keep the video's aspect ratio. One axis stays at mScaleFactor and
	 * the other is stretched by the aspect ratios. Example: video 1920x1080 in a 1080x1920 view,
	 * not INSIDE, factor 1: xScale = 1920*1920/1080/1080 ≈ 3.16 and yScale = 1, so height fits and
	 * width overflows. INSIDE flips the choice of axis so the whole video fits.
	 */
	private void updateTextureViewSize() {
		if (mTextureView != null && mScaleType != ScaleType.NONE) {		
			int viewWidth = mTextureView.getWidth();
			int viewHeight = mTextureView.getHeight();
			
			float xScale;
			float yScale;
			
			if ((viewWidth <= viewHeight && mScaleType != ScaleType.INSIDE) ||
				(viewWidth >= viewHeight && mScaleType == ScaleType.INSIDE)){
				
				xScale = mVideoWidth * viewHeight / mVideoHeight / viewWidth * mScaleFactor;
			    yScale = mScaleFactor;
			        
			} else {
			
				xScale = mScaleFactor;
			    yScale = mVideoHeight * viewWidth / mVideoWidth / viewHeight * mScaleFactor;
			}
			
			// TOP_LEFT reaches the default case and keeps the pivot at the origin.
			int pivotX = 0;
			int pivotY = 0;
			
			// cases fall through: the centred variants halve the width before it becomes the pivot
			switch (mScaleType) {
				// For a 1080x1920 view the pivot is (540, 960) for CENTER and INSIDE, (1080, 960)
				// for RIGHT, (0, 960) for LEFT, (540, 0) for TOP and (540, 1920) for BOTTOM.
				case CENTER:
				case INSIDE:
					viewWidth /= 2;			    
				case RIGHT:
					pivotX = viewWidth;				
				case LEFT:
					pivotY = viewHeight/2;			    
					break;
				case TOP:
					viewWidth /= 2;	
				case TOP_RIGHT:
					pivotX = viewWidth;
					break;				
				case BOTTOM:
					viewWidth /= 2;
				case BOTTOM_RIGHT:
					pivotX = viewWidth;
				case BOTTOM_LEFT:
					pivotY = viewHeight;
					break;
					
				case FREE_PIVOT:
					pivotX = (int) (viewWidth * mFreePivot.x);
					pivotY = (int) (viewHeight * mFreePivot.y);
					break;
					
				default:;
			}
				
			 // The pivot is the point that stays fixed while the content scales around it.
			 Matrix matrix = new Matrix();
			 matrix.setScale(xScale, yScale, pivotX, pivotY);
			 
			 mTextureView.setTransform(matrix);   		 
		}
	}
			
	/**
	 * When something is playing the fade starts at maxVolume and steps down. Otherwise it starts
	 * at the -1 marker and goes straight to loading the new source.
	 */
	private void playSoundTransition(final Context context, final int rawResId, final float maxVolume, final int totalTime, final int step) {
		mFadingVolume = maxVolume;
		final AtomicBoolean isFadingOut = new AtomicBoolean(true);

		if (!isPlaying()) {			
			mFadingVolume = -1.0f;
			isFadingOut.set(false);
		}

		// Per-tick change: with maxVolume 0.75, totalTime 500 and step 50 there are 10 ticks, so
		// each tick moves 0.075.
		final float deltaVolume = maxVolume / (totalTime / step);
		
		// a new fade replaces the one still running: the old timer's next step sees that and ends it
		final Timer fadeTimer = mFadeTimer = new Timer(true);

		final TimerTask fadeStep = new TimerTask() {

			@Override
			public void run() {

				// This timer ends once the player is gone or a newer fade has replaced it.
				if (mPlayer != null && fadeTimer == mFadeTimer) {

					if (isFadingOut.get()) {
						
						// Steps down until the volume is at or below zero; the next tick then sets
						// the -1 marker and the load happens on that same tick.
						if (mFadingVolume > 0) {
							mFadingVolume -= deltaVolume;
							
							try {
								mPlayer.setVolume(mFadingVolume);							
							} catch (Exception e) {
							}	
						} else {
							mFadingVolume = -1.0f;
							isFadingOut.set(false);
						}
					} 						

					if (!isFadingOut.get()) {						
						// The new source is loaded once, after which the marker becomes 0 and the
						// volume climbs.
						if (mFadingVolume == -1.0f) {
							mFadingVolume = 0.0f;
							try {
								// 1. called play music first time
								// 2. in transition prev track is done, start to play another track
								mPlayer.stop(true);
								setSource(context, rawResId, true);
								setLooping(true);							
								
								mPlayer.setVolume(0.0f);		   						
								mPlayer.setPlayWhenReady(true);															
							} catch (Exception e) {
							}
						}
						// The volume can overshoot maxVolume by at most one delta before the else
						// branch ends the timer and pins it at maxVolume.
						if (mFadingVolume <= maxVolume) {
							mFadingVolume += deltaVolume;
							
							try {
								mPlayer.setVolume(mFadingVolume);							
							} catch (Exception e) {
							}	 	
						} else {
							fadeTimer.cancel();
						    fadeTimer.purge();						
							try {
								mPlayer.setVolume(maxVolume);		   							   							
							} catch (Exception e) {
							}			
						}
					}					

				} else {
					fadeTimer.cancel();
					fadeTimer.purge();
				}
			}
	};
		// ExoPlayer 2.14 takes calls only on the thread that built it, the main one: each step runs there
		final Handler handler = new Handler(Looper.getMainLooper());
		// The first tick fires after step ms and then repeats every step ms; the timer thread only
		// posts fadeStep.
		fadeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(fadeStep);
			}
		}, step, step);
}
}
