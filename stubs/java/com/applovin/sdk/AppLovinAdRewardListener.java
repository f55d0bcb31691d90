/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls.
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
	void userRewardVerified(AppLovinAd ad, Map response);
	void userOverQuota(AppLovinAd ad, Map response);
	void userRewardRejected(AppLovinAd ad, Map response);
	void validationRequestFailed(AppLovinAd ad, int errorCode);
	void userDeclinedToViewAd(AppLovinAd ad);
}
