/*
 * Connects Unity Ads to native code through one listener instance. initialize runs on the UI
 * thread: it creates the instance, adds it to the ClawActivityCommon lifecycle listeners and
 * starts the SDK with it as the ads listener. SDK events then reach native methods with no
 * arguments. GDPR consent is kept in a static flag. setConsentStatus only stores the flag, so
 * updateConsentStatus must be called afterwards to write it into SDK metadata.
 */
package com.midara.unityads;

import android.app.Activity;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsBridge implements IUnityAdsListener, 
		ClawActivityCycleListener
{
	final private static String TAG = "UnityAdsBridge";

	final static private String gdprConsentKey = "gdpr.consent";
	/**
	 * Consent defaults to false until setConsentStatus is called.
	 */
	static private boolean gdprConsent = false;

	static private UnityAdsBridge m_instance = null;

	public static void setConsentStatus(final boolean gdprStatus) {
		gdprConsent = gdprStatus;
	}

	public static boolean getConsentStatus() {
		return gdprConsent;
	}

	public static boolean updateConsentStatus() {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				Activity activity = ClawActivityCommon.mActivity;
				// The activity is read again when the posted task runs, and nothing is committed
				// if it is null by then.
				if(activity != null) {
					MetaData gdprMetaData = new MetaData(activity);
					gdprMetaData.set(gdprConsentKey, gdprConsent);
					gdprMetaData.commit();
					Log.d(TAG, String.format("Called updateConsentStatus(); gdprConsent = %s", gdprConsent ? "1" : "0"));
				}
			}
		});

		// Returns true as soon as the task is posted, before the metadata has been committed.
		return true;
	}
	
	public static void initialize(final String name) {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Each call replaces m_instance and adds another lifecycle listener.
				m_instance = new UnityAdsBridge();
				ClawActivityCommon.AddCycleListener(m_instance);
				UnityAds.initialize(ClawActivityCommon.mActivity, name, m_instance);
			}
		});
	}

	public static void showAd() {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable(){
		    @Override
		    public void run() {
		    	// When no ad is ready, nothing is shown and no native callback fires.
		    	if (UnityAds.isReady()) {
			    	UnityAds.show(ClawActivityCommon.mActivity);
		    	}
		    };
		});
	}
	
	/**
	 * Readiness is read on the calling thread, not posted to the UI thread.
	 */
	public static boolean canShow() {
		return UnityAds.isReady();
	}

	@Override
	public void onActivityCreate() {
		// When the activity is created again, the listener created by initialize is attached to
		// the SDK once more.
		UnityAds.setListener(m_instance);
	}

	@Override
	public void onActivityStart() {		
	}

	@Override
	public void onActivityResume() {		
	}

	@Override
	public void onActivityPause() {		
	}

	@Override
	public void onActivityStop() {		
	}

	@Override
	public void onActivityDestroy() {		
	}

	@Override	
	public void onActivityRestart() {
	}


	//native stuff
	private static native void OnVideoReady();
	private static native void OnVideoStarted();
	private static native void OnVideoSkipped();
	private static native void OnVideoCompleted();
	private static native void OnVideoError();

	
	//Unity listeners 
	@Override
	public void onUnityAdsReady(String placementId) {
		// The placement id is dropped, so native code gets only the event.
		OnVideoReady();
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		OnVideoStarted();
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		// Any finish state other than SKIPPED or COMPLETED forwards nothing.
		if (finishState == UnityAds.FinishState.SKIPPED)
		{
			OnVideoSkipped();
		}
		else if (finishState ==  UnityAds.FinishState.COMPLETED)
		{
			OnVideoCompleted();
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		OnVideoError();
	}
};
