package com.selririx.android.sliqlive;

/**
 * Callback to reset a search.
 */
public interface ListRefreshCallback {
  /**
   * Takes no input and returns nothing. Implementers reset their own search state.
   */
  void resetSearch();
}
