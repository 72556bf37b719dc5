/*
 * Decides what happens when an interstitial ad is due. It shows the ad now, marks it pending until
 * it loads, or skips it while a call screen is on top or the app is in the background.
 */
package com.selririx.android.cliyp;

import android.content.Context;

import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;

public final class InterstitialAdManager {
	private static InterstitialAdManager instance = null;

	public InterstitialAdManager() {

	}

	private boolean showPending = false;
	private boolean needRefresh = false;
	private Context context = null;
	private com.google.android.gms.ads.InterstitialAd interstitialAd;


	/**
	 * The on-top check only governs showing; needRefresh is set whenever the ad is neither loading
	 * nor loaded, even when showing was skipped.
	 */
	public final void displayAd() {
		Logger2.logInfo("GoogleInterstitialAds displayAd() omInterstitialAd.isLoaded() = " + interstitialAd.isLoaded());
		if (DevUtil.isCallActivityNewOnTop(context) || !DevUtil.isCallAppOnTop(context)) {
			Logger2.logInfo("GoogleInterstitialAds Not Showing ad as Call/Infotainment is in progress or app in background");
		} else {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			else {
				showPending = true;
			}
		}
		
		if ((!interstitialAd.isLoading() && !interstitialAd.isLoaded())) {
			needRefresh = true;
			Logger2.logInfo("GoogleInterstitialAds displayAd() mNeedRefresh = " + needRefresh + "omInterstitialAd.isLoaded() = " + interstitialAd.isLoaded() + " mInterstitialAd.isLoading() = " + interstitialAd.isLoading());
		}
		
	}

}
