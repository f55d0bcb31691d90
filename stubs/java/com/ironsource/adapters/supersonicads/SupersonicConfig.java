/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
	private static final SupersonicConfig sConfig = new SupersonicConfig();
	public boolean clientSideCallbacks;

	public static SupersonicConfig getConfigObj() {
		return sConfig;
	}

	public void setClientSideCallbacks(boolean enabled) {
		clientSideCallbacks = enabled;
	}
}
