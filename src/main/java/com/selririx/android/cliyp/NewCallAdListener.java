/*
 * Ad event listener for CallActivityNew. Every callback calls the superclass and logs the event,
 * and onAdLoaded also increments the owner call controller's loaded-ads counter.
 */
package com.selririx.android.cliyp;

import com.selririx.sdk.Logger2;
import com.google.android.gms.ads.AdListener;

final class NewCallAdListener extends AdListener {
	final CallActivityNew owner;

	NewCallAdListener(CallActivityNew ownerctivitynew) {
		owner = ownerctivitynew;
	}

	@Override
	public final void onAdClosed() {
		super.onAdClosed();
		Logger2.logInfo("CallActivityNew GoogleAd onAdClosed");
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		Logger2.logInfo("CallActivityNew GoogleAd onAdFailedToLoad");
	}

	@Override
	public final void onAdLeftApplication() {
		super.onAdLeftApplication();
		Logger2.logInfo("CallActivityNew GoogleAd onAdLeftApplication");
	}

	@Override
	public final void onAdOpened() {
		super.onAdOpened();
		Logger2.logInfo("CallActivityNew GoogleAd onAdOpened");
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		// Read, add one, store back: a stored count of 2 becomes 3, and that value is what gets
		// logged.
		int adsShownCount = owner.callController.getAdsLoadedCount() + 1;
		owner.callController.setAdsLoadedCount(adsShownCount);
		Logger2.logInfo("CallActivityNew GoogleAd onAdLoaded count = "+adsShownCount);
	}
}
