/*
 * Stand-in for the AdColony SDK (ad services are not rebuilt; the SDK is not served here): only
 * what AdColonySDK calls. Keeps every option it is given.
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
	public final Map<String, Object> options = new HashMap<String, Object>();

	public AdColonyAppOptions setOption(String key, boolean value) {
		options.put(key, value);
		return this;
	}

	public AdColonyAppOptions setOriginStore(String store) {
		options.put("origin_store", store);
		return this;
	}

	public AdColonyAppOptions setAppVersion(String version) {
		options.put("app_version", version);
		return this;
	}

	public AdColonyAppOptions setGDPRConsentString(String consent) {
		options.put("consent_string", consent);
		return this;
	}

	public AdColonyAppOptions setGDPRRequired(boolean required) {
		options.put("gdpr_required", required);
		return this;
	}
}
