/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. A shown ad is displayed until it is dismissed, then hidden.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
	public AppLovinAdDisplayListener displayListener;
	public AppLovinAdClickListener clickListener;
	private AppLovinAd mShowing;

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void setAdClickListener(AppLovinAdClickListener listener) {
		clickListener = listener;
	}

	public void showAndRender(AppLovinAd ad) {
		mShowing = ad;
		displayListener.adDisplayed(ad);
	}

	public void dismiss() {
		AppLovinAd ad = mShowing;
		mShowing = null;
		if (ad != null)
			displayListener.adHidden(ad);
	}
}
