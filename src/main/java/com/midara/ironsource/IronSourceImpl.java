/*
 * Connects the IronSource mediation SDK to native code. initialize sends SDK log messages to the
 * Android log, turns on client-side offerwall callbacks and registers the offerwall listener. It
 * then starts the SDK for four ad units on the shared ClawActivityCommon activity. The listener
 * turns each offerwall event into a call to a matching native method, passing on error codes or
 * credit counts. The activity's pause and resume must be forwarded through onPause and onResume.
 */
package com.midara.ironsource;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSourceImpl {
    private static final String TAG = "IronSource";

	public static void initialize(String appKey) {
		IronSource.setLogListener(new LogListener() {
			@Override
			public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
				// Each SDK message is logged at info level whatever its tag or level.
				Log.i(TAG, "Supersonic: " + message);
			}
		});
		// With client-side callbacks on, credits are reported to the app through
		// onOfferwallAdCredited.
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		// The listener is registered before init, so it is in place as soon as the SDK starts
		// reporting offerwall state.
		IronSource.setOfferwallListener(offerWallListener);
		IronSource.init(ClawActivityCommon.mActivity, appKey, IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
		// Runs the SDK's integration check on the same activity after init; its findings go to the
		// log.
		IntegrationHelper.validateIntegration(ClawActivityCommon.mActivity);
	}

	public static void onPause() {
		IronSource.onPause(ClawActivityCommon.mActivity);
	}

	public static void onResume() {
		IronSource.onResume(ClawActivityCommon.mActivity);
	}

	/**
	 * The native methods are implemented in native code, and the listener below is their only
	 * caller.
	 */
	private static native void offerWallAvailable();
	private static native void offerWallUnavailable();
	private static native void offerWallShowFail(int errorCode);
	private static native void offerWallGetCreditsFailed(int errorCode);
	private static native void offerWallRewardReceived(int credits,int totalCredits,boolean totalCreditsFlag);
	private static native void offerWallClosed();
	private static native void offerWallOpened();

	/**
	 * A static initializer creates this listener when the class loads, so it is never null when
	 * initialize registers it.
	 */
	private static OfferwallListener offerWallListener = new OfferwallListener() {
		// Called after a specific offer wall ad has been opened.
		@Override
		public void onOfferwallOpened() {
			Log.i(TAG, "onOfferwallOpened()");
			offerWallOpened();
		}

		// Called after getOfferwallCredits failed.
		@Override
		public void onGetOfferwallCreditsFailed(IronSourceError e) {
			Log.i(TAG, "onOfferwallCreditsFail(): " + e);
			offerWallGetCreditsFailed(e.getErrorCode());
		}

		// Called after the offer wall has been closed.
		@Override
		public void onOfferwallClosed() {
			Log.i(TAG, "onOfferwallClosed()");
			offerWallClosed();
		}

		// Called after a specific offer wall ad has failed to show.
		@Override
		public void onOfferwallShowFailed(IronSourceError e) {
			Log.i(TAG, "onOfferwallShowFail(): " + e);
			offerWallShowFail(e.getErrorCode());
		}

		@Override
		public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
			Log.i(TAG, "onOfferWallAdCredited()");
			offerWallRewardReceived(credits, totalCredits, totalCreditsFlag);
			// Returning true tells the SDK the credits were accepted, after they have been passed
			// to native code.
			return true;
		}

		@Override
		public void onOfferwallAvailable(boolean isAvailable) {
			// One availability callback is split into two native entry points, one for each state.
			if (isAvailable) {
				Log.i(TAG, "onOfferwallAvailable()");
				offerWallAvailable();
			}
			else {
				Log.i(TAG, "onOfferwallUnavailable");
				offerWallUnavailable();
			}
		}
	};
	
	public static void showOfferWall(String placement) {
		// The placement is passed straight through, with no availability check first.
		IronSource.showOfferwall(placement);
	}
}
