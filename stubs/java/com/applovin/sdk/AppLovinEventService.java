/*
 * Stand-in for the AppLovin SDK (ad services are not rebuilt; the SDK is not served here): only
 * what the AppLovin bridge calls. Keeps each tracked event as "name {parameters}".
 */
package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppLovinEventService {
	public final List<String> events = new ArrayList<String>();

	public void trackEvent(String name, Map<String, String> parameters) {
		events.add(name + " " + new TreeMap<String, String>(parameters));
	}

	public void trackInAppPurchase(Intent purchaseResult, Map<String, String> parameters) {
		events.add("iap " + new TreeMap<String, String>(parameters));
	}
}
