/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls. It keeps what it is handed and fills every request through the
 * listener the bridge set: the offerwall is available once init ran, and a shown offerwall opens,
 * credits and closes.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
	public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER }

	public static final int CREDITS_PER_OFFER = 10;

	public static LogListener logListener;
	public static OfferwallListener offerwallListener;
	public static Activity activity;
	public static String appKey;
	public static AD_UNIT[] adUnits;
	public static boolean paused;
	public static int totalCredits;
	public static boolean creditsAcknowledged;

	public static void setLogListener(LogListener listener) {
		logListener = listener;
	}

	public static void setOfferwallListener(OfferwallListener listener) {
		offerwallListener = listener;
	}

	public static void init(Activity act, String key, AD_UNIT... units) {
		activity = act;
		appKey = key;
		adUnits = units;
		offerwallListener.onOfferwallAvailable(true);
	}

	public static void onPause(Activity act) {
		activity = act;
		paused = true;
	}

	public static void onResume(Activity act) {
		activity = act;
		paused = false;
	}

	public static void showOfferwall(String placement) {
		offerwallListener.onOfferwallOpened();
		totalCredits += CREDITS_PER_OFFER;
		creditsAcknowledged = offerwallListener.onOfferwallAdCredited(CREDITS_PER_OFFER, totalCredits, false);
		offerwallListener.onOfferwallClosed();
	}
}
