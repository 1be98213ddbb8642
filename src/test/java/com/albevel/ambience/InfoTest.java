/*
 * Checks the info screen opened through setFragment. It covers the item texts, the text size for
 * the default font, link spans that start activities or show a toast, and the night-mode
 * background. It also checks setLink's span placement and CustomTextView's centred drawing.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InfoTest extends AppTest {

    private MainActivity openInfo() throws Exception {
        MainActivity activity = start();
        activity.setFragment("INFO", 0);
        idle(100);
        return activity;
    }

    /**
     * Fires only the first ClickableSpan in the text; a view with no span throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void clickLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void infoShowsItsItemsSizedByFontWithWorkingLinks() throws Exception {
        MainActivity activity = openInfo();
        View about = activity.findViewById(R.id.item_about);
        assertEquals("About", ((TextView) about.findViewById(R.id.item_title)).getText().toString());
        CustomTextView content = about.findViewById(R.id.item_content);
        assertEquals(activity.getString(R.string.info_about_content), content.getText().toString());
        // lobster, the default font, is drawn one size up
        assertEquals(17 * activity.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01f);

        clickLink(activity.findViewById(R.id.item_privacy).findViewById(R.id.item_link1));
        // Only the end of the path is checked, so the test does not fix the link's host.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/amb_privacy_policy.html"));
        View ads = activity.findViewById(R.id.item_advertising);
        clickLink(ads.findViewById(R.id.item_link1));
        assertEquals("https://www.google.com/policies/technologies/partner-sites/",
                shadowOf(app).getNextStartedActivity().getDataString());
        clickLink(ads.findViewById(R.id.item_link2));
        // The toast can appear after the click returns, so the looper is stepped until one exists.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeDarkensTheItems() throws Exception {
        // Set before start so that the activity sees night mode when it builds the screen.
        prefs.edit().putBoolean(Const.PREF_NIGHT_MOD, true).commit();
        MainActivity activity = openInfo();
        View layout = activity.findViewById(R.id.item_credits).findViewById(R.id.item_layout);
        // Night mode must give the item layout a plain ColorDrawable of opaque 0x303030; any other
        // drawable type fails the cast.
        assertEquals(0xFF303030, ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void linksCoverTheirPhraseWhereverItStands() {
        InfoFragment f = new InfoFragment();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        Spanned linked = f.setLink("See Purchase Remove Ads", "Purchase Remove Ads", span);
        // "See " is 4 characters and the phrase 19, so the span runs from 4 to 23.
        assertEquals(4, linked.getSpanStart(span));
        assertEquals(23, linked.getSpanEnd(span));
        assertEquals(0, f.setLink("Purchase Remove Ads now", "Purchase Remove Ads", span).getSpanStart(span));
        linked = f.setLink("See Ads, more Ads", "Ads", span);
        // The phrase appears twice here, and the test checks only that the span covers some "Ads",
        // not which one.
        assertEquals("Ads", linked.subSequence(linked.getSpanStart(span), linked.getSpanEnd(span)).toString());
    }

    @Test
    public void justifiedTextReadsItsGravityFromTheLayout() {
        CustomTextView view = new CustomTextView(app,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "center").build());
        view.setText("Hi");
        // The width is exactly 200 and the height is free, so the view sizes itself to one line.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 200, view.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Centred text starts half its width left of the middle, at 100 - width/2, within half a
        // pixel; the value comes from the first drawn-text event.
        assertEquals(100 - view.getPaint().measureText("Hi") / 2, shadowOf(canvas).getDrawnTextEvent(0).x, 0.5f);
    }
}
