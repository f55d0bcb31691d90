/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);
	void adHidden(AppLovinAd ad);
}
