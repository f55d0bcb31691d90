/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. One SDK instance with its ad and event services.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	private static AppLovinSdk sInstance;
	public static Context initialized;
	private final AppLovinAdService mAdService = new AppLovinAdService();
	private final AppLovinEventService mEventService = new AppLovinEventService();

	public static void initializeSdk(Context context) {
		initialized = context;
	}

	public static AppLovinSdk getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AppLovinSdk();
		return sInstance;
	}

	public AppLovinAdService getAdService() {
		return mAdService;
	}

	public AppLovinEventService getEventService() {
		return mEventService;
	}
}
