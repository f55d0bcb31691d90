/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls.
 */
package com.adcolony.sdk;

public class AdColonyZone {
	public String rewardName = "credits";
	public int rewardAmount = 10, viewsPerReward = 1, remainingViews = 1;

	public int getRemainingViewsUntilReward() {
		return remainingViews;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public int getViewsPerReward() {
		return viewsPerReward;
	}
}
