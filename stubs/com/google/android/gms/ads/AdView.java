// Stand-in for AdMob's banner view: an empty View that prints what it is asked to do; no ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	String mAdUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		System.out.println("AdView: loadAd " + mAdUnitId);
	}

	public void destroy() {
		System.out.println("AdView: destroy " + mAdUnitId);
	}
}
