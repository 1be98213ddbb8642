package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service (not rebuilt here), which Checkout binds with
 * BIND_ACTION in PACKAGE. It answers unpaid: billing is supported, no product details are known,
 * nothing is purchased and a purchase is refused with a billing error. Checkout never makes the
 * other calls.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    static final int RESULT_OK = 0;
    static final int RESULT_ERROR = 6;

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Reports billing as supported whatever the API version, package or type, unlike the
        // store's service, which answers with an unavailable code where billing is not offered.
        return RESULT_OK;
    }

    /**
     * Ignores the requested skus and always returns an empty DETAILS_LIST, where the store's
     * service lists details for each known sku.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    /**
     * Ignores the type and continuation token and returns three empty lists, where the store's
     * service lists the items the account owns.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    /**
     * Always answers with error code 6 and no BUY_INTENT, so no purchase screen is ever shown.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        return response(RESULT_ERROR);
    }

    /**
     * Throws instead of consuming, where the store's service returns a response code.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String token) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                            String newSku, String type, String payload) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String payload, Bundle extraParams) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token,
                                     Bundle extraParams) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type,
                                             Bundle extraParams) throws RemoteException {
        throw new RemoteException("not served by the stand-in");
    }
}
