/*
 * Shows the info screen: five titled sections filled from string resources, with tappable links
 * under the privacy and advertising sections. onCreateView reads the argument and inflates the
 * layout. onActivityCreated then sets the title and up arrow on the host MainActivity and calls
 * initialize, which needs mRootView to be set already. The night mode and font preferences decide
 * the backgrounds and text sizes. setTextWithLink builds the text through setLink, which attaches
 * a ClickableSpan where a given phrase appears, and makes the TextView pass taps on to it.
 */
package com.albevel.ambience;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class InfoFragment extends Fragment {

    public static final String FRAGMENT_TAG = "INFO";
    public static final String ARG_INT = "ARG_INT";

    public int mArg;
    private View mRootView;
    /**
     * Base size; initialize overwrites it with the font-adjusted value, so each further call
     * adjusts the already adjusted size.
     */
    private int mTextSize = 16;

    /**
     * The argument is stored in the arguments bundle so it survives fragment recreation;
     * onCreateView copies it into mArg.
     */
    public static InfoFragment newInstance(int arg) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INT, arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mArg = args.getInt(ARG_INT);
        }
        mRootView = inflater.inflate(R.layout.fragment_info, container, false);
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is cast to MainActivity; a null up indicator restores the theme's default
        // arrow.
        MainActivity activity = (MainActivity) getActivity();

        activity.setTitle(R.string.info_title);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(null);

        initialize();
    }

    /**
     * Each section is an included layout with the same child ids (item_title, item_content,
     * item_link1, item_link2), so every lookup is scoped to its section view.
     */
    public void initialize() {
        //setup info view layout
        //about
        View aboutView = mRootView.findViewById(R.id.item_about);
        TextView tv0 = aboutView.findViewById(R.id.item_title);
        tv0.setText(R.string.info_about_title);

        final CustomTextView tcv0 = aboutView.findViewById(R.id.item_content);
        tcv0.setText(R.string.info_about_content);

        //terms
        View termsView = mRootView.findViewById(R.id.item_terms);
        TextView tv1 = termsView.findViewById(R.id.item_title);
        tv1.setText(R.string.info_terms_title);

        final CustomTextView tcv1 = termsView.findViewById(R.id.item_content);
        tcv1.setText(R.string.info_terms_content);

        //privacy
        View privacyView = mRootView.findViewById(R.id.item_privacy);
        TextView tv2 = privacyView.findViewById(R.id.item_title);
        tv2.setText(R.string.info_privacy_title);

        final CustomTextView tcv2 = privacyView.findViewById(R.id.item_content);
        tcv2.setText(R.string.info_privacy_content);

        //advertizing
        View adsView = mRootView.findViewById(R.id.item_advertising);
        TextView tv3 = adsView.findViewById(R.id.item_title);
        tv3.setText(R.string.info_advertising_title);

        final CustomTextView tcv3 = adsView.findViewById(R.id.item_content);
        tcv3.setText(R.string.info_advertising_content);

        //credits
        View creditsView = mRootView.findViewById(R.id.item_credits);
        TextView tv4 = creditsView.findViewById(R.id.item_title);
        tv4.setText(R.string.info_credits_title);

        final CustomTextView tcv4 = creditsView.findViewById(R.id.item_content);
        tcv4.setText(R.string.info_credits_content);

        // Link rows are made visible here only for the sections that carry a link.
        final TextView privacyLink = privacyView.findViewById(R.id.item_link1);
        privacyLink.setVisibility(View.VISIBLE);

        // The phrase must appear literally in the string resource; if it is absent, setLink adds
        // no span and the text stays plain. Exceptions from starting the viewer, such as no app to
        // handle it, are swallowed.
        setTextWithLink(privacyLink, getString(R.string.info_privacy_link), "Ambience Privacy Policy", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.app-studio.example/app_policy/amb_privacy_policy.html"));
                    startActivity(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
        });


        final TextView adsLink1 = adsView.findViewById(R.id.item_link1);
        adsLink1.setVisibility(View.VISIBLE);

        setTextWithLink(adsLink1, getString(R.string.info_advertising_link1), "Google AdMob terms", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.google.com/policies/technologies/partner-sites/"));
                    startActivity(intent);
                } catch (Exception e) {
                    //ignore
                }
            }
        });


        final TextView adsLink2 = adsView.findViewById(R.id.item_link2);
        adsLink2.setVisibility(View.VISIBLE);

        // Asks MainActivity whether item_remove_ads is owned: if so it shows a toast, otherwise it
        // starts the purchase flow.
        setTextWithLink(adsLink2, getString(R.string.info_advertising_link2), "Purchase Remove Ads", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity.isItemPurchased("item_remove_ads")) {
                        Toast.makeText(getActivity(), R.string.upgrade_owned, Toast.LENGTH_LONG).show();
                    } else {
                        activity.purchaseItem("item_remove_ads");
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });


        // Night mode recolors the root and every section's item_layout; day mode only resets the
        // root background and leaves section colors as the layout defines them.
        final SharedPreferences prefs = getActivity().getSharedPreferences(Const.PREF_FILE_NAME, Context.MODE_PRIVATE);
        boolean nightMode = prefs.getBoolean(Const.PREF_NIGHT_MOD, false);
        if (nightMode) {
            mRootView.setBackgroundResource(R.drawable.background_dark);
            aboutView.findViewById(R.id.item_layout).setBackgroundColor(0xFF303030);
            termsView.findViewById(R.id.item_layout).setBackgroundColor(0xFF303030);
            privacyView.findViewById(R.id.item_layout).setBackgroundColor(0xFF303030);
            adsView.findViewById(R.id.item_layout).setBackgroundColor(0xFF303030);
            creditsView.findViewById(R.id.item_layout).setBackgroundColor(0xFF303030);
        } else {
            mRootView.setBackgroundResource(R.drawable.background);
        }

        //set text size
        String customFont = prefs.getString(Const.PREF_TEXT_FONT, Const.PREF_DEF_TFONT);
        // Only these two font names get setTextAdjustX(1) on the content views.
        if (customFont.equals("lobster2_regular") ||
                customFont.equals("lobster2_bold")) {
            tcv0.setTextAdjustX(1);
            tcv1.setTextAdjustX(1);
            tcv2.setTextAdjustX(1);
            tcv3.setTextAdjustX(1);
            tcv4.setTextAdjustX(1);
        }
        // The adjusted size goes to the five content views and the three link views; section
        // titles keep their layout size.
        mTextSize = TextConfig.getAdjustedTextSize(customFont, mTextSize);
        tcv0.setTextSize(mTextSize);
        tcv1.setTextSize(mTextSize);
        tcv2.setTextSize(mTextSize);
        tcv3.setTextSize(mTextSize);
        tcv4.setTextSize(mTextSize);
        privacyLink.setTextSize(mTextSize);
        adsLink1.setTextSize(mTextSize);
        adsLink2.setTextSize(mTextSize);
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
     * Searches again from one character past each match start, and offset maps positions in
     * remainingText back to text. Example: text "ab ab", phrase "ab": loc 0 gives setSpan 0..2,
     * then remaining is "b ab" with offset 1; loc 2 gives setSpan 3..5, then remaining is "b" with
     * offset 4, and the loop ends.
     */
    public Spannable setLink(String text, String clickableText, ClickableSpan listener) {
        Spannable result = SpannableStringBuilder.valueOf(text);
        int len = clickableText.length();
        int loc = 0;
        int offset = 0;
        String remainingText = text;
        while ((loc = remainingText.indexOf(clickableText)) >= 0) {
            result.setSpan(listener, offset + loc, offset + loc + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainingText = remainingText.substring(loc + 1);
            offset += loc + 1;
        }
        return result;
    }

    public void setTextWithLink(TextView textView, String text, String clickableText, ClickableSpan listener) {
        Spannable spanText = setLink(text, clickableText, listener);
        // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanText);
    }
}
