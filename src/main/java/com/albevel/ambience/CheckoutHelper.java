/*
 * Holds one process-wide billing session in static fields shared by every caller. init creates the
 * Billing object once from a Context, start binds a checkout to an activity and loads all
 * purchases into an inventory, and stop cancels pending requests and drops the activity-bound
 * state. The order must be init, then start, then buyProduct; addPlayStoreListener needs only
 * init. Those two calls use the fields without null checks.
 */
package com.albevel.ambience;

import android.app.Activity;
import android.content.Context;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.PlayStoreListener;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

public class CheckoutHelper {

    /**
     * Created once by init and kept by stop, so a later start can reuse it.
     */
    private static Billing mBilling;
    private static Inventory mInventory;
    private static ActivityCheckout mCheckout;
    private static Inventory.Callback mInventoryCallback;

    public static void init(Context context) {
        if (mBilling == null) {
            mBilling = new Billing(context, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return "Your public key, don't forget about encryption";
                }
            });
        }
    }

    /**
     * Does nothing while a checkout is already running, so a second activity's callback is ignored
     * until stop is called.
     */
    public static void start(Activity activity, Inventory.Callback inventoryCallback) {
        if (mCheckout == null) {
            mCheckout = Checkout.forActivity(activity, mBilling);
            mCheckout.start();
            mInventory = mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), inventoryCallback);
            mInventoryCallback = inventoryCallback;
        }
    }

    public static void stop() {
        if (mCheckout != null) {
            // Pending billing requests are cancelled before the checkout stops.
            mBilling.cancelAll();
            mCheckout.stop();
            mCheckout = null;
            mInventory = null;
            mInventoryCallback = null;
        }
    }

    public static Billing getBilling() {
        return mBilling;
    }

    public static void addPlayStoreListener(PlayStoreListener playStoreListener) {
        mBilling.addPlayStoreListener(playStoreListener);
    }

    public static void buyProduct(String sku, EmptyRequestListener<Purchase> purchaseListener) {
        mCheckout.startPurchaseFlow(ProductTypes.IN_APP, sku, null, purchaseListener);
    }
}
