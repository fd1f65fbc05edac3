/*
 * Stand-in for the banner view of the ad service, which can't be had here: a plain empty view
 * that takes the banner's place in a layout and never shows an ad.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** No ad service is reached, so no ad is ever shown. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
