/*
 * Backs the main grid with one row per Track, each tied to a player fetched from PlayerPool by
 * track.playerId. getView draws a row in one of two states. A playing row shows the animated
 * image, a volume seek bar and, when the track has a video, a video button; an idle row shows the
 * still image and title. Night and image mode are read from preferences on each call. The row
 * click listener toggles playback with slide animations, enforces the limit on sounds playing at
 * once, and starts MainService for the first sound or stops it after the last. Every row view
 * keeps its list position in its tag for the shared listeners.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainAdapter extends BaseAdapter {
	/**
	 * 15% of the larger system screen dimension, so it is the same in both orientations; for
	 * example 1920x1080 gives 288 pixels.
	 */
	private final int mImageViewMaxHeight;
	private final Context mContext;
	private final List<Track> mTrackList;
	private final SharedPreferences mPrefs;
	
	private boolean isMeasureCall;
	/**
	 * Base size; the constructor adjusts it once for the saved font preference.
	 */
	private int mTextViewTextSize = 20;

	
	public MainAdapter(Context context, List<Track> list) {
		mContext = context;
		mTrackList = list;
        mPrefs = mContext.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);
        //set text size
        final String fontPrefs = mPrefs.getString(Const.PREF_TEXT_FONT, Const.PREF_DEF_TFONT);
        mTextViewTextSize = TextConfig.getAdjustedTextSize(fontPrefs, mTextViewTextSize);

        // Uses the system display metrics, so the value is fixed for the adapter's lifetime.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int maxValue = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mImageViewMaxHeight = (int) (0.15 * maxValue);
	}

	public void setIsMeasureCall(boolean b) {
		isMeasureCall = b;
	}

	@Override
	public int getCount() {
		return mTrackList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mTrackList != null ? mTrackList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_player, null);
        }
		final Track track = mTrackList.get(position);
		final CustomExoPlayer player = PlayerPool.getPlayer(track.playerId);
        final boolean isNightMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);
        final boolean isImageMode = mPrefs.getBoolean(Const.PREF_IMAGE_MOD, true);
		final boolean isPlaying = player.isPlaying();

        LinearLayout container = convertView.findViewById(R.id.linearLayout);
        // The position in the tag lets the single shared onClickListener find this row's track;
        // the seek bar and video button get the same tag.
        container.setTag(position);
        container.setOnClickListener(onClickListener);
        if (isNightMode) {
            container.setBackgroundColor(0xFF303030);
        }

        ImageView imageView = convertView.findViewById(R.id.imageView);
        imageView.setMaxHeight(mImageViewMaxHeight);
        if (isPlaying) {
            imageView.setBackgroundResource(R.drawable.background_image_selected);
        } else {
            if (isNightMode) {
                imageView.setBackgroundResource(R.drawable.background_image_dark);
            } else {
                imageView.setBackgroundResource(R.drawable.background_image);
            }
        }
		// Stopping before starting restarts an animation that is already running, because start()
		// on a running AnimationDrawable does nothing.
		if (isPlaying && isImageMode) {
			imageView.setImageDrawable(track.anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.stop();
            animationDrawable.start();
		} else {
			imageView.setImageDrawable(track.image);
		}

		TextView textView = convertView.findViewById(R.id.textView);
        textView.setTextSize(mTextViewTextSize);
		textView.setText(track.title);
		// Recycled rows may still be shifted by a click animation, so every translation is reset
		// to 0 here.
		textView.setTranslationX(0);
		if (isNightMode) {
            textView.setTextColor(0xFFD0D0D0);
        }
		if (isPlaying) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		
		SeekBar seekBar = convertView.findViewById(R.id.seekBar);
		seekBar.setTag(position);
		// Volume 0..1 maps to progress 0..100; for example 0.35 becomes 35.
		int progress = Math.round(track.volume * 100f);
		seekBar.setProgress(progress);
		seekBar.setTranslationX(0);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		if (isPlaying) {
			seekBar.setVisibility(View.VISIBLE);
		} else {
			seekBar.setVisibility(View.GONE);
		}

		ImageView videoView = convertView.findViewById(R.id.imageViewVideo);
		videoView.setTag(position);
		videoView.setTranslationX(0);
		videoView.setOnClickListener(onVideoClickListener);
		// The video button shows only for a playing track whose videoId is positive.
		if (isPlaying && track.videoId > 0) {
			videoView.setVisibility(View.VISIBLE);
		} else {
			videoView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
        	int position = (Integer) v.getTag();
        	Track track = mTrackList.get(position);
			CustomExoPlayer player = PlayerPool.getPlayer(track.playerId);

            final boolean isNightMode = mPrefs.getBoolean(Const.PREF_NIGHT_MOD, false);
            final boolean isImageMode = mPrefs.getBoolean(Const.PREF_IMAGE_MOD, true);
            final boolean isPlaying = player.isPlaying();
			// The limit applies only when starting a sound; stopping is always allowed.
			if (!isPlaying && PlayerPool.countPlaying() >= Const.PREF_DEF_MAXSOUND) {
				Toast.makeText(mContext, R.string.limit_reached, Toast.LENGTH_LONG).show();
				return;
			}

            ImageView imageView = v.findViewById(R.id.imageView);
			TextView textView = v.findViewById(R.id.textView);
			SeekBar seekBar = v.findViewById(R.id.seekBar);
			ImageView videoView = v.findViewById(R.id.imageViewVideo);

			// Stopping: the title slides in from the left while the seek bar and video button
			// slide right by the row width over 500 ms. They stay VISIBLE until the next getView
			// hides them.
			if (isPlaying) {
                imageView.setMaxHeight(mImageViewMaxHeight);
                // The animation is attached only so that its drawable can be stopped, and then the
                // still image replaces it.
                if (isImageMode) {
                    imageView.setImageDrawable(track.anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.stop();
                    imageView.setImageDrawable(track.image);
                }
                if (isNightMode) {
                    imageView.setBackgroundResource(R.drawable.background_image_dark);
                } else {
                    imageView.setBackgroundResource(R.drawable.background_image);
                }
				textView.setVisibility(View.VISIBLE);
                textView.setTextSize(mTextViewTextSize);
                textView.setTranslationX(-v.getWidth());
				textView.animate().setDuration(500).translationX(0);
				seekBar.setTranslationX(0);
				seekBar.animate().setDuration(500).translationX(v.getWidth());
				if (track.videoId > 0) {
					videoView.setTranslationX(0);
					videoView.animate().setDuration(500).translationX(v.getWidth());
				}
				player.stop(false);
				// Once no player is playing, MainService is stopped.
				int count = PlayerPool.countPlaying();
				if (count == 0) {
					Intent intent = new Intent(mContext, MainService.class);
					mContext.stopService(intent);
                }
			} else {
                // Starting: the title slides out to the left while the seek bar and, if there is a
                // video, the video button slide in from the right.
                imageView.setMaxHeight(mImageViewMaxHeight);
                if (isImageMode) {
                    imageView.setImageDrawable(track.anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();
                }
                imageView.setBackgroundResource(R.drawable.background_image_selected);
                textView.setTranslationX(0);
				textView.animate().setDuration(500).translationX(-v.getWidth());
				seekBar.setVisibility(View.VISIBLE);
				seekBar.setTranslationX(v.getWidth());
				seekBar.animate().setDuration(500).translationX(0);
				if (track.videoId > 0) {
					videoView.setVisibility(View.VISIBLE);
					videoView.setTranslationX(v.getWidth());
					videoView.animate().setDuration(500).translationX(0);
				}
				// The volume is set before play, so playback starts at the stored level.
				player.setVolume(track.volume);
				player.play(track.resourceId);
				// The service is started only when Utils reports it is not already running.
				if (!Utils.isServiceRunning(mContext, MainService.class)) {
					Intent intent = new Intent(mContext, MainService.class);
					mContext.startService(intent);
                }
			}
        }
    };
	
	public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Volume is clamped to at least 0.01, so progress 0 still gives volume 0.01, while the
			// bar itself shows 0.
			if (progress < 1) {
				progress = 1;
			}
			int position  = (Integer) seekBar.getTag();
			Track track = mTrackList.get(position);
			track.volume = progress / 100f;
        	SharedPreferences.Editor editor = mContext.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE).edit();
        	// The key is per track title, so tracks with the same title share one stored volume;
        	// commit writes synchronously on every progress change.
        	editor.putFloat(Const.PREF_TRACK_VOL + "_" + track.title, track.volume).commit();
			CustomExoPlayer player = PlayerPool.getPlayer(track.playerId);
			player.setVolume(track.volume);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	public View.OnClickListener onVideoClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
        	// The video button works only when the adapter's context is MainActivity, which
        	// receives the row position.
        	if (mContext instanceof MainActivity) {
        		int position = (Integer) v.getTag();
        		((MainActivity) mContext).startVideoActivity(position);
			}
        }
    };

}
