// Stand-in for AdMob's ad listener: only the callback naomic overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
