/*
 * Stand-in for the Chartboost SDK (ad services are not rebuilt; the SDK is not served here): only
 * what ChartboostInterface calls.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND, NETWORK_FAILURE }
}
