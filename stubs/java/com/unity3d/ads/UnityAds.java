/*
 * Stand-in for the Unity Ads SDK (ad services are not rebuilt; the SDK is not served here): only
 * what UnityAdsBridge calls. It fills every request through the listener it was handed: once
 * initialized an ad is ready, and a shown ad starts and completes.
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR, INTERNAL_ERROR }

	public static final String PLACEMENT = "video";

	public static IUnityAdsListener listener;
	public static Activity activity;
	public static String gameId;
	public static boolean ready;

	public static void initialize(Activity act, String id, IUnityAdsListener adsListener) {
		activity = act;
		gameId = id;
		listener = adsListener;
		ready = true;
		listener.onUnityAdsReady(PLACEMENT);
	}

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity act) {
		listener.onUnityAdsStart(PLACEMENT);
		listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
	}
}
