package com.selririx.wallet.billing;

import com.selririx.sdk.Logger2;

/**
 * Logs any exception that escapes a thread using this handler; nothing is rethrown.
 */
final class PurchaseFlow$2 implements Thread.UncaughtExceptionHandler {

    final PurchaseFlow this$0;


    PurchaseFlow$2(PurchaseFlow purchaseflow) {
        this.this$0 = purchaseflow;

    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Logger2.logNotice(" Uncaught exception: " + throwable);
    }
}
