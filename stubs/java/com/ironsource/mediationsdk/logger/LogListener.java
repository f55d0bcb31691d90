/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
	void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
