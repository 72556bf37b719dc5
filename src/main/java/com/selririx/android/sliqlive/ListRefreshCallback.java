package com.selririx.android.sliqlive;

/**
 * Told when a coin exchange has completed and the balances are stored.
 */
public interface ListRefreshCallback {
  /**
   * Takes no input and returns nothing.
   */
  void onCoinsExchanged();
}
