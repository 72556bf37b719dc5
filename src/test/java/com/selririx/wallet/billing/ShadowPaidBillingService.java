// Test-only shadow of the billing service stand-in (com.android.vending.billing.BillingService):
// the store accepts the buy request and hands out a buy intent, as when the buyer goes on to pay.
// Applied only by the tests that name it in @Config; nothing in the app can select it.
package com.selririx.wallet.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingService.class)
public class ShadowPaidBillingService {

    @Implementation
    protected Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BillingService.RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
