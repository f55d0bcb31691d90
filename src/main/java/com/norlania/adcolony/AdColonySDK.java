/*
 * Bridges the AdColony SDK to native code for rewarded interstitial video. An initialize overload
 * configures the SDK on the UI thread with consent and one to three zones. fetchVideo then
 * requests an ad, and its listener caches the ad in sAd and reports availability to native code.
 * playVideo shows that cached ad, and the reward, open and close callbacks clear it or report on
 * it. sZoneId, sAd and sAdOptions are static state shared by every call, and initialize must run
 * first because sAdOptions is only created in its posted runnable.
 */
package com.norlania.adcolony;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonySDK {
    
    private static final String TAG = "AdColony";
    private static final boolean DEBUG = false;
    
    /**
     * Zone used by the parameterless fetchVideo, by the refetch in onExpiring and in availability
     * reports; initialize sets it to its first zone and fetchVideo(zoneId) replaces it.
     */
    private static String sZoneId = "";
    /**
     * The last filled ad; set in onRequestFilled and cleared to null on a failed request, on close
     * and on reward, so non-null means an ad was filled and not yet used up.
     */
    private static AdColonyInterstitial sAd;
    /**
     * Request options shared by every requestInterstitial call, so changes made through the
     * setters apply to later requests, not to ads already filled.
     */
    private static AdColonyAdOptions sAdOptions;
    /**
     * False until setConsentStatus runs; it is read only when app options are built, so setting it
     * alone changes nothing in the SDK.
     */
    private static boolean gdprConsent;

    public static void setConsentStatus(boolean consentValue) {
        gdprConsent = consentValue;
    }

    /**
     * public getter for consent value
     *
     * @return the current consent value
     */
    public static boolean getConsentStatus() {
        return gdprConsent;
    }

    /**
     * call with new setConsentStatus flag
     */
    public static boolean updateConsentStatus() {
        // Builds fresh app options carrying only the consent string and the GDPR flag and hands
        // them to the SDK, so consent changed after initialize takes effect here; the method
        // returns true regardless.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setGDPRConsentString(getConsentStringValue()).setGDPRRequired(true);

        AdColony.setAppOptions(appOptions);
        Log.d(TAG, String.format("Called updateConsentStatus(); gdprConsent = %s", gdprConsent ? "1" : "0"));
        return true;
    }

    /**
     * Return the string representation
     *
     * @return "1" if consent was given, otherwise "0"
     */
    private static String getConsentStringValue() {
        // Maps the flag to the "1" or "0" consent string used by both initialize and
        // updateConsentStatus.
        return (gdprConsent ? "1" : "0");
    }
    
	public static void initialize(final String appId, final String originStore, final String appVersion, final String zoneId) {
        // The SDK is configured on the UI thread, but the zone assignment below runs on the
        // caller's thread right after posting, so sZoneId can be set before configure has run.
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log("initialize(): " + "appId: " + appId + "; store: " + originStore + "; appVersion: " + appVersion + "; zoneId: " + zoneId);
				// Consent is read when the runnable runs, so its value at that moment is sent;
				// each overload builds the same options and differs only in how many zones it
				// registers.
				AdColony.configure(ClawActivityCommon.mActivity, new AdColonyAppOptions()
						.setOption("forget_device", true)
						.setOption("disable_processing", true)
						.setOption("disable_storage", true)
						.setOriginStore(originStore)
						.setAppVersion(appVersion)
                        .setGDPRConsentString(getConsentStringValue())
                        .setGDPRRequired(true),
						appId,
						zoneId);
				// The static listener field is initialized at class load, so it is already set
				// when configure registers it here.
				AdColony.setRewardListener(sAdRewardListener);
				// Creates the shared ad options only after configure, which is why the option
				// setters and fetchVideo expect initialize to have run.
				initializeAdOptions();
			}        	
        });
        sZoneId = zoneId;
    }
    
    public static void initialize(final String appId, final String originStore, final String appVersion, final String zoneId0, final String zoneId1) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log("initialize(): " + "appId: " + appId + "; clientOptions: " + originStore + "; appVersion: " + appVersion + "; zoneIds(2): " + zoneId0 + ", " + zoneId1);
				AdColony.configure(ClawActivityCommon.mActivity, new AdColonyAppOptions()
						.setOption("forget_device", true)
						.setOption("disable_processing", true)
						.setOption("disable_storage", true)
						.setOriginStore(originStore)
						.setAppVersion(appVersion)
                        .setGDPRConsentString(getConsentStringValue())
                        .setGDPRRequired(true),
						appId,
						zoneId0,
						zoneId1);
				AdColony.setRewardListener(sAdRewardListener);
				initializeAdOptions();
			}        	
        });
        // Only the first zone becomes the default; the other zones are configured but must be
        // fetched by passing their id.
        sZoneId = zoneId0;
    }
    
    public static void initialize(final String appId, final String originStore, final String appVersion, final String zoneId0, final String zoneId1, final String zoneId2) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log("initialize() - " + "appId: " + appId + "; clientOptions: " + originStore + "; appVersion: " + appVersion + "; zoneIds(3): " + zoneId0 + ", " + zoneId1 + ", " + zoneId2);
				AdColony.configure(ClawActivityCommon.mActivity, new AdColonyAppOptions()
						.setOption("forget_device", true)
						.setOption("disable_processing", true)
						.setOption("disable_storage", true)
						.setOriginStore(originStore)
						.setAppVersion(appVersion)
                        .setGDPRConsentString(getConsentStringValue())
                        .setGDPRRequired(true),
						appId,
						zoneId0,
						zoneId1,
						zoneId2);
				AdColony.setRewardListener(sAdRewardListener);
				initializeAdOptions();
			}        	
        });
        sZoneId = zoneId0;
    }

    private static void initializeAdOptions() {
        if (sAdOptions == null) {
            // The null check makes repeated initialize calls keep options already changed by the
            // setters; both dialogs start disabled.
            sAdOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
        }
    }
    
	public static void onPause() {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log("onPause()");
			}        	
        });
	}
		
	public static void onResume() {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				Log("onResume()");
			}        	
        });
	}
	
	public static void setAdPopupOpitons(final boolean defaultPrePopup, final boolean defaultPostPopup) {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				// Overrides the defaults set in initializeAdOptions; because it is posted to the
				// UI thread, a fetch posted earlier still uses the old settings.
				sAdOptions.enableConfirmationDialog(defaultPrePopup).enableResultsDialog(defaultPostPopup);
			}        	
        });
	}

	public static void setAdOpiton(final String key, final boolean value) {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				// Option writes are posted to the UI thread like fetches, so they apply in call
				// order relative to them.
				sAdOptions.setOption(key, value);
			}        	
        });
	}
	
	public static void setAdOpiton(final String key, final String value) {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				sAdOptions.setOption(key, value);
			}        	
        });
	}
	
	public static void setAdOpiton(final String key, final double value) {
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				sAdOptions.setOption(key, value);
			}        	
        });
	}

    public static void fetchVideo(final String zoneId) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives through sAdInterstitialListener; sZoneId is updated after the
                // request, so later parameterless fetches and availability reports use this zone.
                AdColony.requestInterstitial(zoneId, sAdInterstitialListener, sAdOptions);
                sZoneId = zoneId;
            }
        });
    }

    public static void fetchVideo() {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the last zone, from either initialize or the latest fetchVideo(zoneId).
                AdColony.requestInterstitial(sZoneId, sAdInterstitialListener, sAdOptions);
            }
        });
    }

    /**
     * The check runs on the calling thread and the show runs on the UI thread, on the ad that
     * passed the check. True means a show was posted, and onOpened and onClosed report what
     * happened.
     */
    public static boolean playVideo() {
        final AdColonyInterstitial ad = sAd;
        if (ad != null && !ad.isExpired()) {
            ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.show();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRewardAvailable(String zone) {
        Log("isRewardAvailable() - zoneId: " + zone);
        AdColonyZone adZone = AdColony.getZone(zone);
        // True only when the next view earns the reward and an ad is cached; for example, with 3
        // views per reward and 1 remaining it is true once sAd is set, while 2 remaining gives
        // false.
        return (adZone.getRemainingViewsUntilReward() == 1) && (sAd != null);
    }

    public static String getCurrencyRewardName(String zone) {
        Log("getCurrencyRewardName() - zoneId: " + zone);
        AdColonyZone adZone = AdColony.getZone(zone);
        return adZone.getRewardName();
    }

    public static int getCurrencyRewardAmount(String zone) {
        Log("getCurrencyRewardAmount() - zoneId: " + zone);
        AdColonyZone adZone = AdColony.getZone(zone);
        return adZone.getRewardAmount();
    }

    public static int getVideosPerReward(String zone) {
        Log("getVideosPerReward() - zoneId: " + zone);
        AdColonyZone adZone = AdColony.getZone(zone);
        return adZone.getViewsPerReward();
    }

    public static int getVideosCreditBalance(String zone) {
        Log("getVideosCreditBalance() - zoneId: " + zone);
        AdColonyZone adZone = AdColony.getZone(zone);
        // Views already counted toward the next reward; for example, 5 views per reward with 2
        // remaining gives 3.
        return (adZone.getViewsPerReward() - adZone.getRemainingViewsUntilReward());
    }

    private static AdColonyRewardListener sAdRewardListener = new AdColonyRewardListener() {
        public void onReward(AdColonyReward reward) {
            // Clears the cache, so playVideo returns false until a new fetch fills; the success
            // flag, name and amount go to native code unchanged.
            sAd = null;
            nativeOnAdColonyV4VCReward(reward.success(), reward.getRewardName(), reward.getRewardAmount());
            Log.d(TAG, "onReward");
        }
    };
    
    private static AdColonyInterstitialListener sAdInterstitialListener = new AdColonyInterstitialListener() {
        public void onRequestFilled(AdColonyInterstitial ad) {
            /* Ad request was successfully filled; the ad is stored for later. */
            sAd = ad;
            // Reports the current sZoneId, not the zone of the filled ad, so a fetchVideo(zoneId)
            // called before this callback changes which zone is reported.
            nativeOnAdColonyAdAvailabilityChange(true, sZoneId);
            Log.d(TAG, "onRequestFilled");
        }
        public void onRequestNotFilled(AdColonyZone zone) {
            /* Ad request was not filled */
            sAd = null;
            nativeOnAdColonyAdAvailabilityChange(false, sZoneId);
            Log.d(TAG, "onRequestNotFilled");
        }
        public void onOpened(AdColonyInterstitial ad) {
            nativeOnAdColonyAdStarted();
            Log.d(TAG, "onOpened");
        }
        public void onClosed(AdColonyInterstitial ad) {
            sAd = null;
            // Passes whether the closed ad reports itself expired; the ad is dropped either way,
            // so a new fetch is needed before playVideo can succeed again.
            nativeOnAdColonyAdAttemptFinished(ad.isExpired());
            Log.d(TAG, "onClosed");
        }
        public void onExpiring(AdColonyInterstitial ad) {
            // Requests a replacement for the default zone while the current ad is still cached;
            // that fill then overwrites sAd.
            fetchVideo(sZoneId);
            Log.d(TAG, "onExpiring");
        }
    };
    
    private static void Log(String message) {
    	Log(message, false);
    }
  
	private static void Log(String message, boolean verbose) {
	}
	
    /**
     * Implemented in native code through JNI; the native library must be loaded and registered
     * before any listener fires, or the call throws UnsatisfiedLinkError.
     */
    private static native void nativeOnAdColonyAdAvailabilityChange(boolean available, String zoneId);
    private static native void nativeOnAdColonyV4VCReward(boolean success, String currencyName, int amount);
    private static native void nativeOnAdColonyAdStarted();
    private static native void nativeOnAdColonyAdAttemptFinished(boolean shown);
}
