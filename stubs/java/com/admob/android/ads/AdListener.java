/*
 * Stand-in for the ad service's listener interface; the ad service itself is not part of this
 * project. Only the callbacks the app implements are declared.
 */
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);
}
