/*
 * Shows one in-app purchase item, "item_remove_ads", and lets the user buy it through the host,
 * which must be MainActivity because each use casts to it. onCreateView reads the int argument and
 * inflates the layout; onActivityCreated then sets the title and up button and calls initialize,
 * which fills the item's text, price or purchased label, night-mode background and click handler.
 * updateTextToPurchased relabels the item after a purchase.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.solovyev.android.checkout.Sku;

public class UpgradeFragment extends Fragment {

    public static final String FRAGMENT_TAG = "UPGRADE";

    public static final String ARG_INT = "ARG_INT";

    public int mArg;

    private View mRootView;

    public UpgradeFragment() {
    }

    /**
     * Passing the value through arguments keeps it when the system re-creates the fragment with
     * the empty constructor.
     */
    public static UpgradeFragment newInstance(int argInt) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INT, argInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mArg = getArguments().getInt(ARG_INT);
        }

        // initialize and updateTextToPurchased both dereference mRootView, so they only work after
        // this runs.
        mRootView = inflater.inflate(R.layout.fragment_upgrade, container, false);
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();

        activity.setTitle(R.string.upgrade_title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null indicator makes the action bar use the theme's default up arrow.
        activity.getSupportActionBar().setHomeAsUpIndicator(null);

        // Runs here because it needs both mRootView and the attached MainActivity.
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks ownership at click time, so a purchase made after initialize shows the owned toast
     * instead of starting another purchase.
     */
    private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.isItemPurchased("item_remove_ads")) {
                Toast.makeText(getActivity(), R.string.upgrade_owned, Toast.LENGTH_LONG).show();
            } else {
                activity.purchaseItem("item_remove_ads");
            }
        }
    };

    public void initialize() {

        MainActivity activity = (MainActivity) getActivity();

        View itemLayout = mRootView.findViewById(R.id.item_remove);

        TextView itemTitle = itemLayout
                .findViewById(R.id.item_title);
        itemTitle.setText(R.string.upgrade_remove_title);

        TextView itemContent = itemLayout
                .findViewById(R.id.item_content);
        itemContent.setText(R.string.upgrade_remove_content);

        TextView itemLink = itemLayout.findViewById(R.id.item_link1);
        itemLink.setVisibility(View.VISIBLE);

        if (activity.isItemPurchased("item_remove_ads")) {
            itemLink.setText(getString(R.string.upgrade_purchased));
        } else {
            // With no Sku details the label is the purchase text alone; otherwise ":  " and
            // sku.price are appended.
            Sku sku = activity.getItemDetails("item_remove_ads");
            String linkText = getString(R.string.upgrade_purchase) +
                    ((sku == null) ? "" : (":  " + sku.price));

            itemLink.setText(linkText);
        }

        {
            SharedPreferences prefs = activity.getSharedPreferences(
                    Const.PREF_FILE_NAME, Context.MODE_PRIVATE);

            boolean isNightMode = prefs.getBoolean(Const.PREF_NIGHT_MOD,
                    false);

            if (isNightMode) {
                mRootView.setBackgroundResource(R.drawable.background_dark);
                // Night mode sets the item to opaque 0xff303030; the light branch leaves the
                // layout's own item background.
                itemLayout.findViewById(R.id.item_layout).setBackgroundColor(0xff303030);
            } else {
                mRootView.setBackgroundResource(R.drawable.background);
            }
        }

        itemLayout.findViewById(R.id.item_layout).
                setOnClickListener(onItemClickListener);
    }

    /**
     * Only changes the label; the click listener still checks isItemPurchased on each tap.
     */
    public void updateTextToPurchased() {

        View itemLayout = mRootView.findViewById(R.id.item_remove);
        TextView itemLink = itemLayout.findViewById(R.id.item_link1);

        itemLink.setText(getString(R.string.upgrade_purchased));
    }
}
