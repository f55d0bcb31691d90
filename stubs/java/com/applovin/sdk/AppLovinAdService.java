/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. Every load is filled.
 */
package com.applovin.sdk;

public class AppLovinAdService {
	public AppLovinAdLoadListener lastListener;

	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		lastListener = listener;
		listener.adReceived(new AppLovinAd());
	}
}
