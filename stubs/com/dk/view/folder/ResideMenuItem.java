/*
 * Builds a clickable row of icon and title, padded 12 dp; setDarkMode picks a light or dark title
 * gray.
 */
package com.dk.view.folder;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the side menu library's item: a clickable row with an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {

    private final TextView mTitle;

    public ResideMenuItem(Context context, int iconRes, int titleRes) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);

        mTitle = new TextView(context);
        mTitle.setText(titleRes);
        mTitle.setPadding(padding, 0, 0, 0);
        addView(mTitle);
        setDarkMode(false);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    void setDarkMode(boolean darkMode) {
        mTitle.setTextColor(darkMode ? 0xFFD0D0D0 : 0xFF303030);
    }
}
