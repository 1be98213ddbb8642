package com.dk.view.folder;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for the side menu library, which no registry serves here: a layer under the
 * activity's content that lists the menu items. Opening moves the content aside, scaled; closing
 * brings it back. A swipe to the right opens it, one to the left or a tap on the content closes it.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final int DURATION = 250;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout mMenuLayout;
    private final Set<Integer> mDisabledDirections = new HashSet<>();
    private View mContent;
    private OnMenuListener mListener;
    private float mScaleValue = 0.5f;
    private boolean mOpened = false;
    private boolean mOpening = false;
    private boolean mDarkMode = false;
    private float mDownX = -1;
    private float mDownY = -1;

    public ResideMenu(Context context) {
        super(context);
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mMenuLayout.setVisibility(INVISIBLE);
        addView(mMenuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this, 0);
    }

    /**
     * The direction is ignored in this stub: every item joins the one menu, unlike the library,
     * which keeps a left and a right menu and adds the item to the side named.
     */
    public void addMenuItem(ResideMenuItem item, int direction) {
        item.setDarkMode(mDarkMode);
        mMenuLayout.addView(item);
    }

    public void setMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(int direction) {
        mDisabledDirections.add(direction);
    }

    public void removeSwipeDirectionDisable(int direction) {
        mDisabledDirections.remove(direction);
    }

    public void setDarkMode() {
        mDarkMode = true;
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            ((ResideMenuItem) mMenuLayout.getChildAt(i)).setDarkMode(true);
        }
    }

    public void resetPointerY() {
        mDownX = -1;
        mDownY = -1;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isOpening() {
        return mOpening;
    }

    /**
     * The direction is ignored here as well: the content always slides right to show the one menu,
     * where the library opens the menu of the side given.
     */
    public void openMenu(int direction) {
        mOpened = true;
        mOpening = true;
        mMenuLayout.setVisibility(VISIBLE);
        mContent.setPivotX(0);
        mContent.setPivotY(getHeight() / 2f);
        mContent.animate().setDuration(DURATION).scaleX(mScaleValue).scaleY(mScaleValue)
                .translationX(getWidth() / 2f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mOpening = false;
                    }
                });
        if (mListener != null) {
            mListener.openMenu();
        }
    }

    public void closeMenu() {
        mOpened = false;
        mOpening = true;
        mContent.animate().setDuration(DURATION).scaleX(1).scaleY(1).translationX(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mOpening = false;
                        mMenuLayout.setVisibility(INVISIBLE);
                    }
                });
        if (mListener != null) {
            mListener.closeMenu();
        }
    }

    public void closeMenuImmediately() {
        mContent.animate().cancel();
        mContent.setScaleX(1);
        mContent.setScaleY(1);
        mContent.setTranslationX(0);
        mMenuLayout.setVisibility(INVISIBLE);
        mOpened = false;
        mOpening = false;
        if (mListener != null) {
            mListener.closeMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownX < 0) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                boolean swipe = Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
                boolean onContent = ev.getX() >= mContent.getX();
                resetPointerY();
                // No swipe to the left ever opens a menu in this stub, as it has no right-hand
                // menu.
                if (!mOpened && swipe && dx > 0 && !mDisabledDirections.contains(DIRECTION_LEFT)) {
                    // the content's views lose the gesture, so it does not count as their click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    openMenu(DIRECTION_LEFT);
                    return true;
                }
                if (mOpened && !mOpening && ((swipe && dx < 0) || (!swipe && onContent))) {
                    closeMenu();
                    return true;
                }
                break;
        }
        if (mOpened && ev.getX() >= mContent.getX()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
