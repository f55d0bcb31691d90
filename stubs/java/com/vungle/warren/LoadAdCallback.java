/*
 * Stand-in for the Vungle SDK (ad services are not rebuilt; the SDK is not served here): only what
 * VungleInterface calls.
 */
package com.vungle.warren;

public interface LoadAdCallback {
	void onAdLoad(String placementId);
	void onError(String placementId, Throwable throwable);
}
