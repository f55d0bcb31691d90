/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
	public static Activity validated;

	public static void validateIntegration(Activity activity) {
		validated = activity;
	}
}
