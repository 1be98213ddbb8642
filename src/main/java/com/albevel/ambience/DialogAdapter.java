/*
 * Binds a list of Track items to dialog rows, each showing a title, an image and a delete button.
 * Night mode is read from preferences on every bind. Outside night mode the image and button get
 * grey-tinted mutated copies, so the shared drawables stay unchanged. Clicking delete stops that
 * track's player in PlayerPool with its position reset, removes the item from the caller's own
 * list, and refreshes the rows.
 */
package com.albevel.ambience;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public  class DialogAdapter extends BaseAdapter {	
	private final Context mContext;
	private final List<Track> mTrackList;

	public DialogAdapter(Context ctx, List<Track> trackList) {
		mContext = ctx;
		mTrackList = trackList;
	}

	@Override
	public int getCount() { 
		return mTrackList.size(); 
	}
	
	@Override
	public Object getItem(int position){ 
		if (mTrackList != null) {
			return mTrackList.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			v = inflater.inflate(R.layout.item_dialog, null);		
		}	

		final Track track = mTrackList.get(position);
		boolean nightMod = mContext.getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean(Const.PREF_NIGHT_MOD, false);
		
		TextView tv = v.findViewById(R.id.textView);
		tv.setText(track.title);		
		if (nightMod)
			tv.setTextColor(0xFFD0D0D0);
		
		ImageView iv = v.findViewById(R.id.imageView);			
		if (nightMod) {
			iv.setImageDrawable(track.image);
		} else {
		    // mutate() gives this copy its own state, so the colour filter does not tint the
		    // track's shared image elsewhere.
		    Drawable newDrawable = track.image.getConstantState().newDrawable().mutate();
		    newDrawable.setColorFilter(0xFF606060, PorterDuff.Mode.SRC_ATOP);
		    iv.setImageDrawable(newDrawable);
		}	
		
		ImageView delImgBtn = v.findViewById(R.id.imageButton);
		// The position is re-tagged on every bind because rows are recycled; the single shared
		// listener reads it back.
		delImgBtn.setTag(position);
		delImgBtn.setOnClickListener(onClickListener);
		if (!nightMod) {
		    Drawable newDrawable = delImgBtn.getDrawable().getConstantState().newDrawable().mutate();
		    newDrawable.setColorFilter(0xFF606060, PorterDuff.Mode.SRC_ATOP);
		    delImgBtn.setImageDrawable(newDrawable);
		}
			
		
		return v;		
	}
	
	// button click
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Removing by position works because notifyDataSetChanged rebinds every row and
			// refreshes the tags.
			int position = (Integer) v.getTag();
						
			CustomExoPlayer player =  PlayerPool.getPlayer(mTrackList.get(position).playerId);
			player.stop(true);
									
			mTrackList.remove(position);
			DialogAdapter.this.notifyDataSetChanged();
		}
	};
}
