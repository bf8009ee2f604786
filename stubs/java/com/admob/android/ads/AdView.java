/*
 * Stand-in for the ad service's banner view; the ad service itself is not part of this project.
 * It inflates from a layout as a blank view and never receives an ad.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With no ad service every request fails, so the listener hears only of the failure.
	 */
	public void setAdListener(final AdListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(AdView.this);
			}
		});
	}

	/**
	 * No ad ever arrives, so the view's visibility is left to the app.
	 */
	public void setGoneWithoutAd(boolean gone) {
	}

	/**
	 * No ad is ever requested, so there is nothing to refresh.
	 */
	public void setRequestInterval(int seconds) {
	}
}
