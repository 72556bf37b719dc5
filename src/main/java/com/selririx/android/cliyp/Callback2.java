package com.selririx.android.cliyp;

/**
 * Callback interface with a single hook; implementers decide what resetting the search clears.
 */
public interface Callback2 {

    void resetSearch();
}
