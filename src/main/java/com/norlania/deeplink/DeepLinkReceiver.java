package com.norlania.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by DeepLinkActivity.initialize for the game's link scheme; hands each link it
 * receives to native code.
 */
public class DeepLinkReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		nativeOnDeepLink(intent.getDataString());
	}

	private static native void nativeOnDeepLink(String link);
}
