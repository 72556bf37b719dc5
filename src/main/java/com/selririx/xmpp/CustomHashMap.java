/*
 * Thin wrapper over a String-to-String HashMap. The copy constructor takes a shallow clone, so the
 * two maps change independently while sharing the same String objects.
 */
package com.selririx.xmpp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CustomHashMap {

    private HashMap<String, String> elements;

    public CustomHashMap() {
        elements = new HashMap<String, String>();

    }

    public CustomHashMap(CustomHashMap map) {
        elements = (HashMap<String, String>) map.getElements().clone();
    }

    public int size() {
        return elements.size();
    }

    public void put(String key, String value) {
        elements.put(key, value);

    }

    public String get(String key) {
        return elements.get(key);

    }

    /**
     * Both entrySet and getElements expose the live backing map, so changes made through them
     * alter this wrapper.
     */
    public Set<Map.Entry<String, String>> entrySet() {
        return elements.entrySet();

    }

    public HashMap<String, String> getElements() {
        return elements;

    }
}
