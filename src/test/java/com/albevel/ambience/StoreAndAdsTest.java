/*
 * Checks how the remove-ads purchase and the ads behave against the billing object that store()
 * returns. Each test waits until the inventory query writes PREF_REMOVE_ADS, then reads that flag
 * together with the banner in ad_layout or the upgrade screen's item. The paid field switches
 * getPurchases to report one remove-ads purchase. The last test reads MainActivity's private
 * interstitial and display time by reflection to see when a new interstitial is set up after
 * returning from a video.
 */
package com.albevel.ambience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreAndAdsTest extends AppTest {

    /**
     * Read each time getPurchases runs, so a test sets it before start().
     */
    private boolean paid = false;

    /** The stand-in set to paid, here among the tests alone: it lists a signed purchase of remove-ads. */
    @Override
    protected InAppBillingStandIn store() {
        return new InAppBillingStandIn() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Starts from the base bundle and adds the three parallel lists only for the inapp
                // type, each with one entry at index 0.
                Bundle bundle = super.getPurchases(apiVersion, packageName, type, token);
                if (paid && type.equals("inapp")) {
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list(MainActivity.ITEM_REMOVE_ADS));
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list("{\"orderId\":\"1\","
                            + "\"packageName\":\"com.albevel.ambience\",\"productId\":\"item_remove_ads\","
                            + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\"}"));
                    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", list("c2lnbmF0dXJl"));
                }
                return bundle;
            }
        };
    }

    private static ArrayList<String> list(String item) {
        // A mutable ArrayList, the type putStringArrayList takes, holding the single item.
        return new ArrayList<>(Collections.singletonList(item));
    }

    private MainActivity startAndLoadInventory() throws Exception {
        MainActivity activity = start();
        // The key appears once the inventory result is written, whatever value it holds.
        waitUntil(() -> prefs.contains(MainActivity.PREF_REMOVE_ADS));
        idle(100);
        return activity;
    }

    private static void assertBannerShows(MainActivity activity) {
        LinearLayout adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        AdView banner = find(adLayout, AdView.class);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
    }

    private static View upgradeItem(MainActivity activity) {
        // Opens the upgrade screen by tag and returns its remove-ads item.
        activity.setFragment("UPGRADE", 0);
        idle(100);
        return activity.findViewById(R.id.item_remove);
    }

    @Test
    public void unpaidStoreShowsBannerAndPurchaseEndsInError() throws Exception {
        MainActivity activity = startAndLoadInventory();
        // The read defaults to true, so false shows a stored false rather than a missing key.
        assertFalse(prefs.getBoolean(MainActivity.PREF_REMOVE_ADS, true));
        assertBannerShows(activity);

        View item = upgradeItem(activity);
        assertEquals("Purchase", ((TextView) item.findViewById(R.id.item_link1)).getText().toString());
        item.findViewById(R.id.item_layout).performClick();
        // The purchase attempt ends in the upgrade error toast, posted later, hence the wait.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownedItemShowsPurchasedAndSaysSo() throws Exception {
        MainActivity activity = startAndLoadInventory();
        // Setting the flag directly makes the item read Purchased, and the tap then toasts the
        // owned message at once, with no wait.
        prefs.edit().putBoolean(MainActivity.PREF_REMOVE_ADS, true).commit();
        View item = upgradeItem(activity);
        assertEquals("Purchased", ((TextView) item.findViewById(R.id.item_link1)).getText().toString());
        item.findViewById(R.id.item_layout).performClick();
        assertEquals(activity.getString(R.string.upgrade_owned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenKeyKeepsAPaidPurchaseUnverified() throws Exception {
        // Set before start so the first inventory query already sees the purchase.
        paid = true;
        MainActivity activity = startAndLoadInventory();
        // Even with the purchase reported, the flag stays false and the banner still shows.
        assertFalse(prefs.getBoolean(MainActivity.PREF_REMOVE_ADS, true));
        assertBannerShows(activity);
    }

    private static Object interstitial(MainActivity activity) throws Exception {
        // The identity of this private object tells whether a new interstitial was created.
        Field field = MainActivity.class.getDeclaredField("adInterstitial");
        field.setAccessible(true);
        return field.get(activity);
    }

    private static void backFromVideo(MainActivity activity, int result) {
        // Starts the video for track 0 and feeds the chosen result code back as if VideoActivity
        // had returned it.
        activity.startVideoActivity(0);
        Intent video = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(video, result, null);
        idle(100);
    }

    @Test
    public void interstitialShowsBackFromVideoAtMostOnceInTwoMinutes() throws Exception {
        MainActivity activity = startAndLoadInventory();
        Object first = interstitial(activity);
        backFromVideo(activity, Activity.RESULT_OK);
        // Right after start, a RESULT_OK return keeps the same interstitial.
        assertSame(first, interstitial(activity));

        // two minutes on: the app reads the wall clock, which Robolectric does not move
        Field shown = MainActivity.class.getDeclaredField("adDisplayTime");
        shown.setAccessible(true);
        // Moves the last display time back by 120001 ms, just over two minutes.
        shown.setLong(activity, System.currentTimeMillis() - 120001L);
        // A BCAST_FINISH result does not replace the interstitial, even after the gap.
        backFromVideo(activity, VideoActivity.BCAST_FINISH);
        assertSame(first, interstitial(activity));
        // RESULT_OK after the gap gives a new, non-null object; the next return falls inside the
        // new two-minute window and keeps it.
        backFromVideo(activity, Activity.RESULT_OK);
        Object second = interstitial(activity);
        assertNotSame(first, second);
        assertTrue(second != null);
        backFromVideo(activity, Activity.RESULT_OK);
        assertSame(second, interstitial(activity));
    }
}
