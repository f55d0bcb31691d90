/*
 * Wraps the Vungle SDK for native code. initialize saves the app and placement ids and starts the
 * SDK on the UI thread. preloadAd loads a placement that cannot yet play, and showAd plays it once
 * isAdAvailable agrees. Load, play and init callbacks switch to the UI thread before calling the
 * native methods with the placement id. The adStarted flag is set just before playAd and cleared
 * in onAdEnd or onError, so it blocks a second ad while one runs. Consent is stored by
 * setConsentStatus and sent only by updateConsentStatus once the SDK is initialized.
 */
package com.midara.vungle;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterface
{
	private final static String TAG = "VungleInterface";
	// Consent message version passed to Vungle
	private final static String defaultConstentVersion = "1.0.0";
	private final static boolean DEBUG = false;
	// Holds the app ID of the initialized Vungle instance
	private static String appId = "";
	// Holds the placement reference ID of the initialized Vungle instance
	private static String placementRefId = "";
	// Holds the user consent status
	private static boolean gdprConsent = false;
	// Initialization status
	private static boolean initialized = false;
	// Checked before showing an ad; cleared when an ad ends or fails
	private static boolean adStarted = false;

	public static void setConsentStatus(final boolean gdprStatus) {
		gdprConsent = gdprStatus;
	}

	public static boolean getConsentStatus() {
		return gdprConsent;
	}

	public static boolean updateConsentStatus() {
		// Consent is not queued: before init this returns false, and the caller must call it again
		// later.
		if (Vungle.isInitialized()) {
			// Currently it's updating only with default version since we do not read anything from SharedPreferences
			Vungle.updateConsentStatus((gdprConsent ?
				Vungle.Consent.OPTED_IN :
				Vungle.Consent.OPTED_OUT), defaultConstentVersion);
			Log.d(TAG, String.format("VungleInterface::updateConsentStatus() Called updateConsentStatus(); gdprConsent = %s", (gdprConsent ? "1" : "0")));
			return true;
		}
		else {
			Log.d(TAG, "VungleInterface::updateConsentStatus() has failed, vungle is not initialized.");
			return false;
		}
	}

	private static void Log(String what)
	{
		Log(what, false);
	}

	// Logging is disabled
	private static void Log(String what, boolean force)
	{
	}

	private static native void onAdDisplayed(String refId);
	private static native void onAdViewed(String refId, boolean status);
	private static native void onAdLoaded(String refId);
	private static native void onAdError(String refId, String what);
	private static native void onAdFailedToLoad(String placement);
	private static native void onAdClosed(String refId);

    /**
     * One callback object serves every playAd call. Its parameters hide the static placementRefId
     * field, which is why onError names VungleInterface.placementRefId in full.
     */
    final private static PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
		@Override
		public void onAdStart(final String placementRefId) {
			VungleInterface.Log("VungleInterface::onAdStart(): placementRefId: " + placementRefId);
			// Native methods are called only from the UI thread, whichever thread the SDK calls
			// back on.
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onAdDisplayed(placementRefId);
				}
			});
		}
		@Override
		public void onAdEnd(final String placementRefId, final boolean completed, final boolean clicked) {
			VungleInterface.Log("VungleInterface::onAdEnd(): placementRefId: " + placementRefId);
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Native code gets the completed flag and then a close event; the clicked flag
					// is not forwarded.
					onAdViewed(placementRefId, completed);
					onAdClosed(placementRefId);
					// Clearing the flag last lets isAdAvailable report true again for the next ad.
					VungleInterface.adStarted = false;
				}
			});
		}
		@Override
		public void onError(final String placementRefId, final Throwable throwable) {
			VungleInterface.Log("VungleInterface::onError(): placementRefId: " + placementRefId);
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Error code 9 triggers re-initialization with the saved ids
					try {
						// If the throwable is not a VungleException, the cast throws. That
						// exception is caught, and the error is still forwarded below.
						if (((VungleException)throwable).getExceptionCode() == 9) {
							// initialize returns at once while Vungle.isInitialized() is true, so
							// this starts the SDK again only after the SDK reports it is no longer
							// initialized.
							VungleInterface.initialize(appId, VungleInterface.placementRefId);
						}
					}
					catch (ClassCastException e) {
						VungleInterface.Log(e.getMessage());
					}
					onAdError(placementRefId, throwable.getMessage());
					VungleInterface.adStarted = false;
				}
			});
		}
	};

	/**
	 * This is the load callback that preloadAd uses.
	 */
	final private static LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
		@Override
		public void onAdLoad(final String refId) {
			VungleInterface.Log("VungleInterface::onAdLoad(): placementRefId: " + refId);
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onAdLoaded(refId);
				}
			});
		}
		@Override
		public void onError(final String refId, final Throwable e) {
			VungleInterface.Log("VungleInterface::Ad failed to load.");
			VungleInterface.Log("Reason: " + e.getMessage());
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the placement id reaches native code; the failure reason is only
					// logged.
					onAdFailedToLoad(refId);
				}
			});
		}
	};

	public static void initialize(final String initAppId, final String initPlacement)
	{
		VungleInterface.Log("VungleInterface::initialize(): appId: " + initAppId);
		// After init, a later call changes nothing. For example, initialize("A","p1") and then
		// initialize("B","p2") keeps appId "A" for re-initialization.
		if (Vungle.isInitialized()) return;
		// Saved for re-initialization after a play error
		appId = initAppId;
		placementRefId = initPlacement;
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VungleInterface.Log("VungleInterface::init started");
			    // The SDK is given the application context, not the activity itself.
			    Vungle.init(initAppId, ClawActivityCommon.mActivity.getApplicationContext(), new InitCallback() {
			        @Override
			        public void onSuccess() {
			        	VungleInterface.Log("VungleInterface::init success");
				        initialized = true;
			        }
			        @Override
			        public void onError(Throwable e) {
						VungleInterface.Log("VungleInterface::init failed!");
						VungleInterface.Log("VungleInterface::Reason " + e.getMessage());
			        }
			        @Override
			        public void onAutoCacheAdAvailable(final String placementId) {
						VungleInterface.Log("VungleInterface::onAutoCacheAdAvailable " + placementId);
						ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onAdLoaded(placementId);
							}
						});
			        }
			    });
			}
		});
	}

	public static void setUserId(final String user) {
		// The user id is ignored.
		VungleInterface.Log("VungleInterface::setUserId(): method ineffective");
	}

	public static void preloadAd(final String placementRefId){
		VungleInterface.Log("VungleInterface::preloadAd()");
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isInitialized = Vungle.isInitialized();
				boolean canPlayAd = Vungle.canPlayAd(placementRefId);
				// Loads only when the SDK is initialized and the placement cannot already play.
				// Before init the call does nothing and nothing is reported.
				if (isInitialized && !canPlayAd) {
					Vungle.loadAd(placementRefId, vungleLoadAdCallback);
				}
			}
		});
	}

	public static void showAd(final String placementRefId)
	{
		VungleInterface.Log("VungleInterface::showAd()");
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Availability is checked when the task runs on the UI thread, not when showAd is
				// called.
				if (VungleInterface.isAdAvailable(placementRefId)) {
					// The flag is set before playAd, so a showAd posted in the meantime finds the
					// ad unavailable.
					VungleInterface.adStarted = true;
					Vungle.playAd(placementRefId, new AdConfig(), vunglePlayAdCallback);
				}
				else {
					VungleInterface.Log("VungleInterface::showAd() ad not available");
				}
			}
		});
	}

	public static boolean isAdAvailable(final String placementRefId)
	{
		VungleInterface.Log("VungleInterface::isAdAvailable()");
		// All three conditions must hold. For example, a cached placement still gives false while
		// adStarted is true.
		return Vungle.isInitialized() && Vungle.canPlayAd(placementRefId) && !VungleInterface.adStarted;
	}

	/**
	 * onPause and onResume only log; they do nothing else.
	 */
	public static void onPause() 
	{
		VungleInterface.Log("VungleInterface::onPause()");
	}

	public static void onResume() 
	{
		VungleInterface.Log("VungleInterface::onResume()");
	}
};
