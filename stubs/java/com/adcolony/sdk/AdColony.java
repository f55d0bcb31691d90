/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls. It keeps what it is handed and fills every request through the
 * listener the bridge passed; zones answer from fields a test may set.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdColony {
	public static AdColonyAppOptions appOptions;
	public static String appId;
	public static String[] zoneIds;
	public static AdColonyRewardListener rewardListener;
	public static AdColonyInterstitialListener interstitialListener;
	public static AdColonyAdOptions adOptions;
	public static AdColonyInterstitial filled;
	public static final Map<String, AdColonyZone> zones = new HashMap<String, AdColonyZone>();

	public static boolean configure(Activity activity, AdColonyAppOptions options, String id, String... zones) {
		appOptions = options;
		appId = id;
		zoneIds = zones;
		return true;
	}

	public static boolean setAppOptions(AdColonyAppOptions options) {
		appOptions = options;
		return true;
	}

	public static boolean setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
		return true;
	}

	public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
		interstitialListener = listener;
		adOptions = options;
		final AdColonyInterstitial ad = new AdColonyInterstitial(getZone(zoneId), listener);
		// The fill arrives later, on the UI thread, as from the network.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				filled = ad;
				ad.listener.onRequestFilled(ad);
			}
		});
		return true;
	}

	public static AdColonyZone getZone(String zoneId) {
		AdColonyZone zone = zones.get(zoneId);
		if (zone == null)
			zones.put(zoneId, zone = new AdColonyZone());
		return zone;
	}
}
