/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls. Keeps every option it is given.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAdOptions {
	public final Map<String, Object> options = new HashMap<String, Object>();

	public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
		options.put("confirmation_enabled", enable);
		return this;
	}

	public AdColonyAdOptions enableResultsDialog(boolean enable) {
		options.put("results_enabled", enable);
		return this;
	}

	public AdColonyAdOptions setOption(String key, boolean value) {
		options.put(key, value);
		return this;
	}

	public AdColonyAdOptions setOption(String key, String value) {
		options.put(key, value);
		return this;
	}

	public AdColonyAdOptions setOption(String key, double value) {
		options.put(key, value);
		return this;
	}
}
