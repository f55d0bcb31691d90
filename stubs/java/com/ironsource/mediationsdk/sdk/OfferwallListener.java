/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener {
	void onOfferwallAvailable(boolean isAvailable);
	void onOfferwallOpened();
	void onOfferwallShowFailed(IronSourceError error);
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
	void onGetOfferwallCreditsFailed(IronSourceError error);
	void onOfferwallClosed();
}
