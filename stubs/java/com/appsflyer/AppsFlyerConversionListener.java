/*
 * Stand-in for the AppsFlyer SDK (attribution services are not rebuilt; the SDK served here has
 * other internal names than the ones AttributionCallback calls): only what AppsFlyer and
 * AttributionCallback call.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onAppOpenAttribution(Map<String, String> attributionData);
	void onAttributionFailure(String errorMessage);
}
