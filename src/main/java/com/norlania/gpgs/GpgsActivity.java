/*
 * Forwards activity results reported through ClawActivityCommon to native code; initialize must be
 * called to create and register the listener instance.
 */
package com.norlania.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;

public class GpgsActivity implements ClawActivityListener
{
	private static GpgsActivity ga;
	public static void initialize()
	{
		ga = new GpgsActivity();
		ClawActivityCommon.AddListener(ga);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.i("GpgsActivity", "XXX requestCode: " + requestCode + " resultCode: " + resultCode);
		// Ask native code to handle the request
		nativeOnActivityResult(null, requestCode, resultCode, intent);
	}

	/**
	 * onActivityResult passes null for the activity, so only the request code, result code and
	 * intent reach native code.
	 */
	private static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
