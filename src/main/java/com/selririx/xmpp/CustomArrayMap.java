/*
 * Wraps a String-to-String ArrayMap and exposes only size, put and reads by index from 0 to size()
 * - 1; entries cannot be removed.
 */
package com.selririx.xmpp;

import android.support.v4.util.ArrayMap;

public class CustomArrayMap {

    private ArrayMap<String, String> elements = new ArrayMap<>();

    public int size() {
        return elements.size();
    }

    public void put(String key, String value) {
        elements.put(key, value);
    }

    public String keyAt(int index) {
        return elements.keyAt(index);
    }

    public String valueAt(int index) {
        return elements.valueAt(index);
    }

}
