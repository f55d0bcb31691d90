/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls. A shown ad opens, rewards its zone's reward, expires (it can't be shown
 * twice) and closes.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {
	public final AdColonyZone zone;
	public boolean expired;
	final AdColonyInterstitialListener listener;

	AdColonyInterstitial(AdColonyZone zone, AdColonyInterstitialListener listener) {
		this.zone = zone;
		this.listener = listener;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean show() {
		listener.onOpened(this);
		if (AdColony.rewardListener != null)
			AdColony.rewardListener.onReward(new AdColonyReward(true, zone.rewardName, zone.rewardAmount));
		expired = true;
		listener.onClosed(this);
		return true;
	}
}
