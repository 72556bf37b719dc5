// Stands in for the store's in-app billing service (Google Play billing, IInAppBillingService v3)
// that com.selririx.wallet.billing.PurchaseFlow talks to. It answers every purchase as not paid:
// the buy request comes back cancelled and nothing is ever owned. Nothing in the app can change
// that; only a test may answer otherwise, by code among the tests (a Robolectric shadow).
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public BillingService(Context context) {
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** Nothing is ever bought, so nothing is owned. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    /** Every purchase is answered as not paid: the buyer cancelled, no buy intent is given. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
