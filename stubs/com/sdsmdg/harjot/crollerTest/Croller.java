/*
 * Draws a round dial whose progress, 0 to max, follows the touch angle; a down event falls through
 * into the move case, so a tap alone can set progress. The canvas angle is turned so 0 is the
 * bottom, then mapped over a sweep of 360 minus twice the offset: with offset 30 and max 100, a
 * touch left of center gives canvas 180, angle 90, progress round(60 / 300 * 100) = 20. onDraw
 * starts its arc at canvas 90 plus the offset to match.
 */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the dial library, which no registry serves here: a round dial whose progress,
 * 0 to max, follows the angle of the touch. Angles run clockwise from the bottom of the dial;
 * progress 0 lies at the start offset and max as far from the bottom on the other side.
 */
public class Croller extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCrollerChangeListener mListener;
    private int mMainCircleColor = 0xFFFFFFFF;
    private int mBackCircleColor = 0xFFEDEDED;
    private int mProgressPrimaryColor = 0xFF1E88E5;
    private int mProgressSecondaryColor = 0xFFB0B0B0;
    private int mLabelColor = 0xFF000000;
    private int mIndicatorColor = 0xFF1E88E5;
    private float mIndicatorWidth = 6;
    private int mMax = 100;
    private int mStartOffset = 30;
    private boolean mIsContinuous = true;
    private int mProgress = 0;
    private String mLabel = "";

    public Croller(Context context) {
        super(context);
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        mListener = listener;
    }

    public void setMainCircleColor(int color) {
        mMainCircleColor = color;
        invalidate();
    }

    public void setBackCircleColor(int color) {
        mBackCircleColor = color;
        invalidate();
    }

    public void setProgressPrimaryColor(int color) {
        mProgressPrimaryColor = color;
        invalidate();
    }

    public void setProgressSecondaryColor(int color) {
        mProgressSecondaryColor = color;
        invalidate();
    }

    public void setLabelColor(int color) {
        mLabelColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setIndicatorWidth(float width) {
        mIndicatorWidth = width;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setStartOffset(int degrees) {
        mStartOffset = degrees;
        invalidate();
    }

    public void setIsContinuous(boolean continuous) {
        mIsContinuous = continuous;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    private float sweep() {
        return 360 - 2 * mStartOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
            case MotionEvent.ACTION_MOVE:
                double canvasAngle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
                        event.getX() - getWidth() / 2f));
                double angle = (canvasAngle - 90 + 720) % 360;
                int progress = (int) Math.round((angle - mStartOffset) / sweep() * mMax);
                progress = Math.max(0, Math.min(mMax, progress));
                if (progress != mProgress) {
                    mProgress = progress;
                    if (mListener != null) {
                        mListener.onProgressChanged(this, progress);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mIndicatorWidth;
        float start = 90 + mStartOffset;
        float done = mMax > 0 ? sweep() * mProgress / mMax : 0;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackCircleColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mMainCircleColor);
        canvas.drawCircle(cx, cy, radius * 0.75f, mPaint);

        RectF ring = new RectF(cx - radius * 0.875f, cy - radius * 0.875f, cx + radius * 0.875f, cy + radius * 0.875f);
        mPaint.setStrokeWidth(mIndicatorWidth);
        if (mIsContinuous) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mProgressSecondaryColor);
            canvas.drawArc(ring, start, sweep(), false, mPaint);
            mPaint.setColor(mProgressPrimaryColor);
            canvas.drawArc(ring, start, done, false, mPaint);
        } else {
            // one dot a step
            for (int i = 0; i <= mMax; i++) {
                double a = Math.toRadians(start + sweep() * i / Math.max(1, mMax));
                mPaint.setColor(i <= mProgress ? mProgressPrimaryColor : mProgressSecondaryColor);
                canvas.drawCircle(cx + (float) (Math.cos(a) * ring.width() / 2),
                        cy + (float) (Math.sin(a) * ring.height() / 2), mIndicatorWidth / 3, mPaint);
            }
        }

        double a = Math.toRadians(start + done);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mIndicatorColor);
        canvas.drawLine(cx + (float) (Math.cos(a) * radius * 0.4f), cy + (float) (Math.sin(a) * radius * 0.4f),
                cx + (float) (Math.cos(a) * radius * 0.7f), cy + (float) (Math.sin(a) * radius * 0.7f), mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLabelColor);
        mPaint.setTextSize(radius / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mLabel, cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
