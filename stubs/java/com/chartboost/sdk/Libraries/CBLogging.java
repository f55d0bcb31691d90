/*
 * Stand-in for the Chartboost SDK (ad services are not rebuilt; the SDK is not served here): only
 * what ChartboostInterface calls.
 */
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level { NONE, INTEGRATION, ALL }
}
