/*
 * Renders one string with a TextPaint. It can first draw an outline pass with a copied paint, and
 * it reports an intrinsic size measured from the text plus stroke padding. Each setter changes the
 * paint or a field and calls invalidateSelf so the host redraws. Sizes given in sp and dp are
 * turned into pixels with the display metrics read at the time of the call.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a line of text, optionally outlined; its size follows the text, so it shows as a menu
 * item's icon or in an ImageView.
 */
public class TextDrawable extends Drawable {

    private final Resources mResources;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean mStroke = false;
    /**
     * Held in pixels, not dp. It pads both sides of the intrinsic width and height, and it sets
     * the left and right inset in draw, even when mStroke is false.
     */
    private float mStrokeWidth = 0.0f;
    private int mStrokeColor;

    public TextDrawable(Context context) {
        mResources = context.getResources();
        // Gives the paint a 15 sp default; mResources must be assigned first because the
        // conversion reads its display metrics.
        setTextSize(15);
    }

    public void setText(String text) {
        mText = text;
        invalidateSelf();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public Typeface getTypeface() {
        return mPaint.getTypeface();
    }

    public void setTypeface(Typeface typeface, int style) {
        mPaint.setTypeface(Typeface.create(typeface, style));
        invalidateSelf();
    }

    public void setTextSize(float sp) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                mResources.getDisplayMetrics()));
        invalidateSelf();
    }

    public void setStroke(boolean stroke, float width, int color) {
        mStroke = stroke;
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                mResources.getDisplayMetrics());
        mStrokeColor = color;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Text width plus one stroke width on each side, rounded up; e.g. 40.2 px of text with a 2
        // px stroke gives ceil(44.2) = 45.
        return (int) Math.ceil(mPaint.measureText(mText) + 2 * mStrokeWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Uses top to bottom rather than ascent to descent, so the box covers the font's full
        // glyph extents.
        return (int) Math.ceil(fm.bottom - fm.top + 2 * mStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = mPaint.measureText(mText);
        float x = bounds.left + mStrokeWidth;
        if (mAlignment == Layout.Alignment.ALIGN_CENTER) {
            x = bounds.exactCenterX() - width / 2;
        } else if (mAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
            x = bounds.right - mStrokeWidth - width;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Places the baseline so the ascent-to-descent band is centred vertically; ascent is
        // negative, so a centre of 50 with ascent -20 and descent 5 gives a baseline at 50 + 7.5 =
        // 57.5.
        float y = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        if (mStroke) {
            Paint stroke = new Paint(mPaint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(mStrokeWidth);
            stroke.setColor(mStrokeColor);
            // Drawn before the fill, so the fill covers the inner half of the centred stroke and
            // the outline shows only outside the glyphs.
            canvas.drawText(mText, x, y, stroke);
        }
        canvas.drawText(mText, x, y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
