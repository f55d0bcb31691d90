/*
 * Stand-in for the Vungle SDK (ad services are not rebuilt; the SDK is not served here): only what
 * VungleInterface calls.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
	private final int mCode;

	public VungleException(int code) {
		super("Vungle error " + code);
		mCode = code;
	}

	public int getExceptionCode() {
		return mCode;
	}
}
