// Stand-in for Google's Mobile Ads SDK: no ad network is reached, so no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
