/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls.
 */
package com.adcolony.sdk;

public class AdColonyReward {
	private final boolean mSuccess;
	private final String mName;
	private final int mAmount;

	public AdColonyReward(boolean success, String name, int amount) {
		mSuccess = success;
		mName = name;
		mAmount = amount;
	}

	public boolean success() {
		return mSuccess;
	}

	public String getRewardName() {
		return mName;
	}

	public int getRewardAmount() {
		return mAmount;
	}
}
