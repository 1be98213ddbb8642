/*
 * Routes every screen change through one container view and the back stack of the activity's
 * support FragmentManager. replaceFragment pushes a fragment under a tag with an optional enter
 * and exit animation. removeFragment removes a fragment and pops the top entry. Both commit with
 * state loss allowed, then execute pending transactions at once, so the stack is current when they
 * return. getCurrentFragment and getUpperFragment turn back stack entry names into fragments by
 * tag, which works because replaceFragment uses one string as both the fragment tag and the entry
 * name.
 */
package com.albevel.ambience;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper {

    /**
     * Values for the av argument of replaceFragment; any other value leaves the transaction's
     * animations untouched.
     */
    public static final int ANIM_NONE = 0;
    public static final int ANIM_FADE = 1;
    public static final int ANIM_SLIDE = 2;
    public static final int ANIM_SLIDE_REVERSE = 3;

    private final AppCompatActivity mActivity;
    /**
     * Bound to the main looper, so the delayed background reset in removeFragment runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FragmentHelper(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Only enter and exit animations are set; the pop animations are always 0, so going back shows
     * no animation.
     */
    public void replaceFragment(Fragment fragment, String tag, int av) {
        if (fragment == null) return;
        final FragmentManager manager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        switch (av) {
            case ANIM_NONE:
                transaction.setCustomAnimations(0, 0, 0, 0);
                break;

            case ANIM_FADE:
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                break;

            case ANIM_SLIDE:
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, 0, 0);
                break;

            case ANIM_SLIDE_REVERSE:
                transaction.setCustomAnimations(R.anim.slide_in_reverse, R.anim.slide_out_reverse, 0, 0);
                break;
        }

        // The tag is also the back stack entry name, and the lookups below depend on that pairing
        // to find this fragment again.
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();

        // Runs the commit synchronously, so the back stack count and tag lookups already see the
        // new fragment when this returns.
        manager.executePendingTransactions();
    }

    public void removeFragment(final Fragment fragment, boolean removeViewSnapshot) {
        if (fragment == null) return;
        // A snapshot of the container is painted as its background so the old content stays
        // visible during removal; it is cleared 500 ms later.
        if (removeViewSnapshot) {
            final View container = mActivity.findViewById(R.id.container);
            container.setBackground(Utils.getViewSnapshot(mActivity, container));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        container.setBackgroundResource(0);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            };
            mHandler.postDelayed(runnable, 500);
        }
        final FragmentManager manager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();

        // Popping the top entry reverses the replace that added it, so the previous fragment
        // returns to the container and the stack shrinks by one.
        manager.popBackStackImmediate();
        manager.executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        final FragmentManager manager = mActivity.getSupportFragmentManager();
        // Index of the top entry: with 3 entries it is 2; with an empty stack it is -1 and the
        // method returns null.
        int stackCount = manager.getBackStackEntryCount() - 1;
        if (stackCount >= 0) {
            String tag = manager.getBackStackEntryAt(stackCount).getName();
            return manager.findFragmentByTag(tag);
        } else {
            return null;
        }
    }

    public Fragment getUpperFragment() {
        final FragmentManager manager = mActivity.getSupportFragmentManager();
        // Second entry from the top: with 3 entries index 1 is read; with fewer than two entries
        // the result is null.
        int stackCount = manager.getBackStackEntryCount() - 2;
        if (stackCount >= 0) {
            String tag = manager.getBackStackEntryAt(stackCount).getName();
            return manager.findFragmentByTag(tag);
        } else {
            return null;
        }
    }

    public int getBackStackSize() {
        return mActivity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public Fragment findFragmentByTag(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
