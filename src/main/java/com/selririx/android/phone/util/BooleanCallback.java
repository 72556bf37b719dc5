package com.selririx.android.phone.util;

/**
 * Told whether a headset is plugged in.
 */
public interface BooleanCallback {
    void onHeadsetPlugChanged(boolean plugged);
}
