/*
 * Stand-in for the Vungle SDK (ad services are not rebuilt; the SDK is not served here): only what
 * VungleInterface calls. It fills every request through the callbacks it was handed: init
 * succeeds and auto-caches autoCachePlacement when one is set, loads succeed, a played ad starts and ends completed. The last
 * callbacks are kept, so a test can report an error as the SDK would.
 */
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
	public enum Consent { OPTED_IN, OPTED_OUT }

	/** The placement the Vungle dashboard auto-caches; null caches nothing. */
	public static String autoCachePlacement;
	public static boolean initialized;
	public static int initCount;
	public static String appId;
	public static Context context;
	public static Consent consent;
	public static String consentVersion;
	public static final Set<String> cached = new HashSet<String>();
	public static LoadAdCallback loadCallback;
	public static PlayAdCallback playCallback;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void init(String id, Context ctx, InitCallback callback) {
		appId = id;
		context = ctx;
		initCount++;
		initialized = true;
		callback.onSuccess();
		if (autoCachePlacement != null) {
			cached.add(autoCachePlacement);
			callback.onAutoCacheAdAvailable(autoCachePlacement);
		}
	}

	public static void updateConsentStatus(Consent status, String version) {
		consent = status;
		consentVersion = version;
	}

	public static boolean canPlayAd(String placement) {
		return cached.contains(placement);
	}

	public static void loadAd(String placement, LoadAdCallback callback) {
		loadCallback = callback;
		cached.add(placement);
		callback.onAdLoad(placement);
	}

	public static void playAd(String placement, AdConfig config, PlayAdCallback callback) {
		playCallback = callback;
		cached.remove(placement);
		callback.onAdStart(placement);
		callback.onAdEnd(placement, true, false);
	}
}
