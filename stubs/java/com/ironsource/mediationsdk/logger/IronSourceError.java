/*
 * Stand-in for the IronSource SDK (ad services are not rebuilt; the SDK is not served here): only
 * what IronSourceImpl calls.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
	private final int mCode;
	private final String mMessage;

	public IronSourceError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode() {
		return mCode;
	}

	@Override
	public String toString() {
		return "errorCode:" + mCode + ", errorMessage:" + mMessage;
	}
}
