/*
 * Static bridge between native game code and the Chartboost SDK for interstitials and rewarded
 * videos. initialize registers an instance as an activity lifecycle listener. It then runs on the
 * UI thread to apply the consent flag, start the SDK and install a delegate, and that delegate
 * forwards each ad callback to a native method. Most entry points post their SDK call to
 * mActivity's UI thread, so the activity must exist first. videoAvailable and preloadVideo instead
 * call the SDK on the caller's thread. The consent flag is static state, read by both initialize
 * and updateConsentStatus.
 */
package com.norlania.chartboost;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostInterface implements ClawActivityCycleListener {
  public static final String TAG = "ChartBoost";

  private static ChartboostInterface m_instance = null;
  /**
   * Defaults to false, so data collection starts restricted unless setConsentStatus runs before
   * initialize.
   */
  private static boolean gdprConsent = false;  

  public static void setConsentStatus(boolean consent) {
    // Only stores the flag; the SDK sees it at the next initialize or updateConsentStatus.
    gdprConsent = consent;
  }

  public static boolean getConsentStatus() {
    return gdprConsent;
  }

  public static boolean updateConsentStatus() {
    if(ClawActivityCommon.mActivity != null) {
      // Restriction is the inverse of consent: consent true means restrictDataCollection(false).
      Chartboost.restrictDataCollection(ClawActivityCommon.mActivity, !gdprConsent);
      Log.d(TAG, String.format("Called updateConsentStatus(); gdprConsent = %s",
                                                gdprConsent ? "1" : "0"));
      return true;
    }

    // Returns false when no activity exists yet; the stored flag is still applied later by
    // initialize.
    return false;
  }

  public static void initialize(final String appid, final String appsig) {
    // Each call creates and registers a further listener instance.
    m_instance = new ChartboostInterface();
    ClawActivityCommon.AddCycleListener(m_instance);
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Consent is applied before startWithAppId, so the restriction is in place when the SDK
        // starts.
        Chartboost.restrictDataCollection(ClawActivityCommon.mActivity, !gdprConsent);
        Chartboost.startWithAppId(ClawActivityCommon.mActivity, appid, appsig);
        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.onCreate(ClawActivityCommon.mActivity);
      }
    });
  }
  
  public static void requestAd() {
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Chartboost.showInterstitial("Default");
      }
    });
  }

  public static void showVideo() {
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Cache, check and show run back to back; the hasRewardedVideo result is discarded, so
        // showRewardedVideo is called either way.
        Chartboost.cacheRewardedVideo("Default");
        Chartboost.hasRewardedVideo("Default");
        Chartboost.showRewardedVideo("Default");
      }
    });
  }

  public static boolean videoAvailable() {
    // Requests caching on every poll, then returns whether a video is cached at that moment.
    Chartboost.cacheRewardedVideo("Default");
    return Chartboost.hasRewardedVideo("Default");
  }

  public static void preloadVideo() {
    Chartboost.cacheRewardedVideo("Default");
  }

  /**
   * Native code calls this static version; the listener method onActivityResume below makes the
   * same SDK call directly, without posting.
   */
  public static void onResume() {
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Chartboost.onResume(ClawActivityCommon.mActivity);
      }
    });
  }

  public static void onPause() {
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Chartboost.onPause(ClawActivityCommon.mActivity);
      }
    });
  }

  public static void onBackPressed() {
    ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Chartboost.onBackPressed();
      }
    });
  }

  @Override
  public void onActivityStart() {
    // Listener callbacks call the SDK directly instead of posting to the UI thread.
    Chartboost.onStart(ClawActivityCommon.mActivity);
  }
  
  @Override
  public void onActivityRestart() {
    // Nothing
  }
  
  @Override
  public void onActivityCreate() {
    // Nothing
  }

  @Override
  public void onActivityResume() {
        Chartboost.onResume(ClawActivityCommon.mActivity);
  }

  @Override
  public void onActivityPause() {
        Chartboost.onPause(ClawActivityCommon.mActivity);
  }

  @Override
  public void onActivityStop() {
    Chartboost.onStop(ClawActivityCommon.mActivity);
  }

  @Override
  public void onActivityDestroy() {
    Chartboost.onDestroy(ClawActivityCommon.mActivity);
  }
  
  /**
   * Static, so it already exists when initialize installs it on the UI thread.
   */
  static private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
    /*
     * Chartboost delegate methods
     */

    /*
     * Interstitial Delegate
     */

    @Override
	public boolean shouldDisplayInterstitial(String location) {
        // Native code decides whether each interstitial is shown.
        return ShouldDisplayCBAd();
    }

    @Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
      FailedCBAd();
    }
    
    @Override
    public void didDismissInterstitial(String location) {
      ClosedCBAd();
    }

    @Override
	public void didCloseInterstitial(String location) {
      // Dismiss, close and click all report ClosedCBAd to native code.
      ClosedCBAd();
    }
    
    @Override
	public void didClickInterstitial(String location) {
      ClosedCBAd();
    }

    /*
     * Video Delegate
     */


    @Override
	public void willDisplayVideo(String location) {
        ChartboostInterface.OnRewardedVideoDisplayWillStart();
    }

    @Override
    public void didCloseRewardedVideo(String location) {        
        OnRewardedVideoDisplayFinished();          
    }
    
    @Override
    public void didDismissRewardedVideo(String location) {
        ChartboostInterface.OnRewardedVideoDismissed();
    }     
    
    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
      // The reward amount from the SDK is passed to native code unchanged.
      ChartboostInterface.OnRewardedVideoCompleted(reward);
    }

    @Override
    public void didCacheRewardedVideo(String location) {
      ChartboostInterface.OnRewardedVideoCached();
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
      // A failed video load is reported to native code without the error detail.
      OnRewardedVideoCacheFail();
    }
  };

  private static native void ClosedCBAd();
  private static native void FailedCBAd();
  private static native boolean ShouldDisplayCBAd();
  private static native void OnRewardedVideoCached();
  private static native void OnRewardedVideoCacheFail();
  private static native void OnRewardedVideoCompleted(int reward);
  private static native void OnRewardedVideoDisplayWillStart();
  private static native void OnRewardedVideoDisplayFinished();
  private static native void OnRewardedVideoDismissed();
}
