// Stand-in for Google's Mobile Ads SDK: there is no ad network here, so loadAd loads nothing,
// isLoaded() answers false and the listener's onAdLoaded is never called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * This stub's loadAd never checks the ad unit ID, unlike the Mobile Ads SDK, which throws
	 * IllegalStateException when setAdUnitId was not called first.
	 */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}
}
