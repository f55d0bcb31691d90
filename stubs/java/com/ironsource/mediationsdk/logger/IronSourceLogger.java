/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
	public enum IronSourceTag { API, ADAPTER_API, NETWORK, INTERNAL }
}
