/*
 * Holds a package-visible flag that enable() turns on; nothing here turns it off.
 */
package com.selririx.android.adNetworks;

public final class AdNetworkFlag {

    boolean enabled;

    public final void enable() {
        this.enabled = true;
    }
}
