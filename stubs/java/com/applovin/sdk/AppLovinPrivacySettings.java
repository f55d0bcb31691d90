/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	public static Boolean hasUserConsent;

	public static void setHasUserConsent(boolean consent, Context context) {
		hasUserConsent = consent;
	}
}
