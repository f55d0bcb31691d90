/*
 * Stand-in for the Unity Ads SDK (ad services are not rebuilt; the SDK is not served here): only
 * what UnityAdsBridge calls. Committed values are kept where a test reads them.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
	public static final Map<String, Object> committed = new HashMap<String, Object>();
	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public MetaData(Context context) {
	}

	public boolean set(String key, Object value) {
		mValues.put(key, value);
		return true;
	}

	public void commit() {
		committed.putAll(mValues);
	}
}
