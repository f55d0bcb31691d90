/*
 * Stand-in for Google's AdWords conversion-tracking SDK (not served here): it keeps each ping as
 * "id label value"; a conversion that is not repeatable is counted once.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleConversionPing {
	public static final List<String> pings = new ArrayList<String>();
	public static Context context;
	private static final Set<String> sOnceOnly = new HashSet<String>();

	public static void recordConversionPing(Context ctx, String conversionId, String label, String value, boolean isRepeatable) {
		context = ctx;
		if (!isRepeatable && !sOnceOnly.add(conversionId + " " + label))
			return;
		pings.add(conversionId + " " + label + " " + value);
	}
}
