/*
 * Stand-in for the AppsFlyer SDK (attribution services are not rebuilt; the SDK served here has
 * other internal names than the ones AttributionCallback calls): only what AppsFlyer and
 * AttributionCallback call. It keeps what it is handed: the currency, each start of tracking,
 * each event as "name {values}"; SDK-internal members hand attribution data to the registered
 * conversion listener and store values in the SDK's shared preferences.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
	public static final String PREFERENCES = "appsflyer-data";
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	/** The registered conversion listener. */
	public static AppsFlyerConversionListener ˏॱ;

	public String currencyCode;
	public Boolean collectIMEI;
	public final List<String> trackingStarts = new ArrayList<String>();
	public final List<String> events = new ArrayList<String>();

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	public void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public void startTracking(Application application, String key) {
		trackingStarts.add(application.getPackageName() + " " + key);
	}

	public void setCollectIMEI(boolean collect) {
		collectIMEI = collect;
	}

	public void trackEvent(Context context, String name, Map<String, Object> values) {
		events.add(name + " " + new TreeMap<String, Object>(values));
	}

	/** Hands deep-link attribution data to the registered listener. */
	static void access$8600(Map<String, String> data) {
		if (ˏॱ != null)
			ˏॱ.onAppOpenAttribution(data);
	}

	/** Stores a value in the SDK's shared preferences. */
	static void ˋ(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
