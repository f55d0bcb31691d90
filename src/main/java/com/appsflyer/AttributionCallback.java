/*
 * Merges incoming key/value data into the attribution map given to the constructor and sends that
 * map as JSON, under "deeplinkAttribution", to AppsFlyerLib.ˋ while the weakly held context is
 * still alive. On the error path it does this only when AppsFlyerLib.ˏॱ is non-null, and then
 * reports the error to it.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AttributionCallback implements u2c9.u2ca {

	AttributionCallback(AppsFlyerLib appsFlyerLib, Map map, WeakReference context) {

		this.appsFlyerLib = appsFlyerLib;
		this.attributionData = map;
		this.reference = context;
	}

	@Override
	public final void ˎ(Map<String, String> data) {

		for (String key: data.keySet()) {

			// Keys already in the map are overwritten. The map is the constructor's own reference,
			// so the caller sees these writes.
			attributionData.put(key, data.get(key));
		}

		sendAttribution(attributionData);
		AppsFlyerLib.access$8600(attributionData);
	}

	@Override
	public final void ˎ(String error) {

		if (AppsFlyerLib.ˏॱ != null) {

			sendAttribution(attributionData);
			AppsFlyerLib.ˏॱ.onAttributionFailure(error);
		}
	}

	private void sendAttribution(Map<String, String> data) {

		// Once the context has been collected, nothing is sent.
		if (reference.get() != null) {

			AppsFlyerLib.ˋ(reference.get(), "deeplinkAttribution", new JSONObject(data).toString());
		}
	}

	private AppsFlyerLib appsFlyerLib;
	private Map<String, String> attributionData;
	private WeakReference<Context> reference;
}
