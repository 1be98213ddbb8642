/*
 * Plain mutable holder for one track's audio, title, artwork, animation, saved volume, frame and
 * video settings, filled by TrackHelper.getTrack.
 */
package com.albevel.ambience;

import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class Track {
    public int playerId;
    public int resourceId;
    public String title;
    public Drawable image;
    public AnimationDrawable anim;
    public float volume;

    public int frameId;
    public int videoId;
    public PointF videoPivot;
}
