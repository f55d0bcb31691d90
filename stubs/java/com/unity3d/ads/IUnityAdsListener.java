/*
 * Stand-in for the Unity Ads SDK (ad services are not rebuilt; the SDK is not served here): only
 * what UnityAdsBridge calls.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsReady(String placementId);
	void onUnityAdsStart(String placementId);
	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
