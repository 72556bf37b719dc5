package com.selririx.android.cliyp;

/**
 * Told when the wallet balance, an update of it or its history has arrived.
 */
public interface WalletListener {

    void onWalletUpdated();
}
