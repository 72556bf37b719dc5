// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not to be had here):
// keeps nothing and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
