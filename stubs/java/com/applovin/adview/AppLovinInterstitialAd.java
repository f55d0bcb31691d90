/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
		return new AppLovinInterstitialAdDialog();
	}
}
