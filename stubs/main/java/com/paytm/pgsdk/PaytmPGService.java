// Stands in for the Paytm payment gateway SDK's PaytmPGService (com.paytm.pgsdk). No payment is
// ever made: every transaction is answered as cancelled by the payer, so nothing is paid.
// Only the members the app calls.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The real SDK keeps the calling context here; the stand-in needs none. */
    public static void setContext(Activity activity) {
    }

    public void initialize(PaytmOrder order) {
    }

    /** Answers the transaction as cancelled: the payer backed out, nothing is paid. */
    public void startPaymentTransaction(Activity activity, final PaytmPaymentTransactionCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBackPressedCancelTransaction();
            }
        });
    }
}
