/*
 * Stand-in for the Vungle SDK (ad services are not rebuilt; the SDK is not served here): only what
 * VungleInterface calls.
 */
package com.vungle.warren;

public interface InitCallback {
	void onSuccess();
	void onError(Throwable throwable);
	void onAutoCacheAdAvailable(String placementId);
}
