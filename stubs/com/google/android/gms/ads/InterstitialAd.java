// Stand-in for AdMob's interstitial ad: loadAd makes it loaded; show() uses it up and, having no screen,
// closes it at once through the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	String mAdUnitId;
	AdListener mAdListener;
	boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		System.out.println("InterstitialAd: loadAd " + mAdUnitId);
		mLoaded = true;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		System.out.println("InterstitialAd: show " + mAdUnitId);
		mLoaded = false;
		if (mAdListener != null) mAdListener.onAdClosed();
	}
}
