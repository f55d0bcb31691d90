/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. Preloads are filled; a shown video is displayed and verifies its
 * reward, then is hidden when dismissed.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
	public static final String REWARD_CURRENCY = "coins", REWARD_AMOUNT = "5";
	public AppLovinAdRewardListener rewardListener;
	public AppLovinAdDisplayListener displayListener;
	public AppLovinAdClickListener clickListener;
	private AppLovinAd mShowing;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(AppLovinAdLoadListener listener) {
		listener.adReceived(new AppLovinAd());
	}

	public void show(Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
			AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
		rewardListener = reward;
		displayListener = display;
		clickListener = click;
		mShowing = new AppLovinAd();
		display.adDisplayed(mShowing);
		Map<String, String> response = new HashMap<String, String>();
		response.put("currency", REWARD_CURRENCY);
		response.put("amount", REWARD_AMOUNT);
		reward.userRewardVerified(mShowing, response);
	}

	public void dismiss() {
		AppLovinAd ad = mShowing;
		mShowing = null;
		if (ad != null)
			displayListener.adHidden(ad);
	}
}
