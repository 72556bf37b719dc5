package com.selririx.android.phone.util;

/**
 * Single-method callback carrying a yes/no outcome, usable as a lambda.
 */
public interface BooleanCallback {
    void onHeadsetPlugChanged(boolean result);
}
