// Stand-in for Google Mobile Ads' banner view: no ad service is reached. It inflates from the
// layouts and takes loadAd, after which it shows a plain grey bar in place of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the SDK, this needs no ad size or unit ID.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFFBDBDBD);
	}
}
