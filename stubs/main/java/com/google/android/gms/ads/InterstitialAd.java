// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (not to be had here):
// never loads, so it is never shown.
package com.google.android.gms.ads;

public final class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
