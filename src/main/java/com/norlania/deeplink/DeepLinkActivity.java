/*
 * Buffers incoming view intents in a static queue and re-broadcasts them inside the app once a
 * receiver exists. onCreate queues its launching intent, starts the app's launcher activity if
 * ClawActivityCommon.mActivity is null, drains the queue and finishes. initialize registers the
 * receiver for one scheme and drains whatever arrived earlier; release unregisters it.
 */
package com.norlania.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.Nornetia.Android.ClawActivityCommon;

import java.util.LinkedList;

public class DeepLinkActivity extends Activity
{
	private static final String TAG = "DeepLinkActivity";
	private static final boolean DEBUG = false;
	/**
	 * Static so that intents which arrive before initialize is called are kept until
	 * sendBroadcasts can deliver them.
	 */
	private static LinkedList<Intent> sInentQueue = new LinkedList<Intent>();
	private static DeepLinkReceiver sReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// add the intent to the queue
		sInentQueue.add(getIntent());
		if (ClawActivityCommon.mActivity == null) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(launchIntent);
		}
		
		sendBroadcasts();
		finish();
	    return;
	}

	/**
	 * Does nothing while sReceiver is null, so queued intents wait for initialize to send them.
	 */
	private static void sendBroadcasts() {
		if (sReceiver != null) {
			while(!sInentQueue.isEmpty()) {
				Intent intent = sInentQueue.remove();

				// Clearing the component and setting the app's own package lets the intent match
				// the dynamically registered filter instead of targeting this activity again.
				intent.setComponent (null);
			    intent.setPackage (ClawActivityCommon.mActivity.getApplicationContext().getPackageName());

			    ClawActivityCommon.mActivity.sendBroadcast(intent);
			}
		}		
	}
	
	public static void initialize(String deepLinkScheme) 
	{
		if (sReceiver == null) {
			try {
		        sReceiver = new DeepLinkReceiver();
		        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		        filter.addCategory(Intent.CATEGORY_DEFAULT);
		        filter.addCategory(Intent.CATEGORY_BROWSABLE);
		        filter.addDataScheme(deepLinkScheme);
		        ClawActivityCommon.mActivity.registerReceiver(sReceiver, filter);
		        sendBroadcasts();
		    } catch (Exception e) {
		    }			
		}
	}
	
	public static void release() 
	{
		ClawActivityCommon.mActivity.unregisterReceiver(sReceiver);
		sReceiver = null;
	}
}
