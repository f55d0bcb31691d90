/*
 * Wraps the AppLovin SDK for interstitial ads, rewarded videos, consent and event tracking, and
 * forwards ad events to native code. initialize creates a single instance registered as an
 * activity listener, initializes the SDK and builds the video and interstitial objects that the
 * preload, show and close methods then use, so it must run first. Each ad kind keeps its last
 * loaded ad in a static field. Showing with nothing cached preloads with autoshow, so the ad
 * appears once it arrives, and hiding an ad preloads the next one. A purchase result intent
 * captured in onActivityResult is later attached by trackInAppPurchaseEvent.
 */
package com.norlania.applovin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinEventService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLovin implements ClawActivityListener {

    private static final String TAG="AppLovin";
    private static final boolean DEBUG = false;

    /**
     * False by default; it reaches the SDK only when updateConsentStatus is called.
     */
    private static boolean gdprConsent;

    /**
     * set new consent value
     *
     * @param consentValue whether the user gave consent
     */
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

        // Passes the stored flag to AppLovin's privacy settings; the method returns true
        // regardless of outcome.
        AppLovinPrivacySettings.setHasUserConsent(gdprConsent, ClawActivityCommon.mActivity);
        Log.d(TAG, String.format("Called updateConsentStatus(); gdprConsent = %s", gdprConsent ? "1" : "0"));
        return true;
    }
    
    /**
     * Last interstitial delivered by loadNextAd; showAd shows it, or loads one first while it is
     * still null.
     */
    private static AppLovinAd sCachedAd;
    /**
     * Last rewarded video delivered by preload; when it is non-null, showVideo shows the video
     * instead of loading one.
     */
    private static AppLovinAd sCachedVideo;
    /**
     * Created in initialize, together with sAdDialog; the methods that use them expect initialize
     * to have run.
     */
    private static AppLovinIncentivizedInterstitial sIncentInter;
    private static AppLovinInterstitialAdDialog sAdDialog;
    
    /**
     * Created on the first initialize only, so repeated calls don't register the activity listener
     * twice.
     */
    private static AppLovin s_instance = null;
    
    private static void Log(String message) {
        Log(message, false);
    }
    
    private static void Log(String message, boolean verbose) {
    }
    
    public static void initialize(boolean preloadAdOnStart, boolean preloadVideoOnStart) {
        Log("initialize()");
        
        if(s_instance == null) {
            s_instance = new AppLovin();
            ClawActivityCommon.AddListener(s_instance);
        }

        // The SDK is initialized before the ad objects are created from it; calling initialize
        // again recreates both objects but reuses the listener.
        AppLovinSdk.initializeSdk(ClawActivityCommon.mActivity);
        sIncentInter = AppLovinIncentivizedInterstitial.create(ClawActivityCommon.mActivity);
        sAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ClawActivityCommon.mActivity), ClawActivityCommon.mActivity);

        // Preloads without autoshow only fill the caches and send the received or failed
        // notifications.
        if(preloadAdOnStart) {
            preloadAd(false);
        }
        if(preloadVideoOnStart) {
            preloadVideo(false);
        }
    }

    public static AppLovin getInstance() {
        return s_instance;
    }

    /**
     * Holds the result data of the last successful purchase flow; it stays null until one arrives,
     * and trackInAppPurchaseEvent reads it.
     */
    private Intent OnResultIntent=null;
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log(String.format("OnActivityResult in AppLovin: %d, %d", requestCode, resultCode));
        // Only request code 10001 is handled; any other result is logged and ignored.
        if(requestCode != 10001){
            Log(String.format("Different request code"));
            return;
        }
        // Cancelled or failed results leave the previous intent in place, and a new success
        // replaces it.
        if(resultCode==Activity.RESULT_OK)
        {
            Log(String.format("Applovin: iap bought sucessfully, filling in result intent."));
            OnResultIntent=data;
        }
    }

    public static void preloadAd(final boolean autoshow) {
        Log("preloadAd() - autoshow: " + autoshow);
        
        // Loading is asynchronous; the listener below runs when the ad arrives or fails to load.
        AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getAdService()
        .loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() 
        {
            public void adReceived(AppLovinAd ad) 
            {
                Log("ad - adReceived()");
                // The cache is filled before the notification, so native code reacting to it can
                // call showAd and find the ad.
                sCachedAd = ad;
                notifyAdReceived();
                // Only showAd's empty-cache path passes true, so the deferred show completes here.
                if (autoshow)
                    showAd();
            }
            
            public void failedToReceiveAd(int errorCode) 
            {
                Log("ad - failedToReceiveAd(): " + errorCode);
                notifyAdFailedToReceive();
            }
        });
    }
    
    public static void showAd() {
        Log("ahowAd()");
        // With nothing cached this only starts a load with autoshow, so the ad appears later, or
        // not at all if the load fails.
        if (sCachedAd == null) {
            preloadAd(true);
        } else
         { 
            // Listeners are set again on each show, replacing the earlier ones on the shared
            // dialog.
            sAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() 
            {
                public void adDisplayed(AppLovinAd ad) {
                    Log("ad - adDisplayed()");
                    notifyAdDisplayed();
                }
                
                public void adHidden(AppLovinAd ad) {
                    Log("ad - adHidden()");
                    notifyAdHidden();
                    // Hiding starts loading the next interstitial, which replaces sCachedAd when
                    // it arrives.
                    preloadAd(false);
                }
            });
            
            sAdDialog.setAdClickListener(new AppLovinAdClickListener()
            {
                public void adClicked(AppLovinAd ad) {
                    Log("ad - adClicked()");
                    notifyAdClicked();
                }
            });
            
            sAdDialog.showAndRender(sCachedAd);
        }
    }
    
    public static void closeAd() {
        Log("closeAd");
        // sAdDialog is null before initialize, and dismiss is then skipped.
        if (sAdDialog != null) {
            sAdDialog.dismiss();
        }
    }
    
    public static void preloadVideo(final boolean autoshow) {
        Log("preloadVideo() - autoshow: " + autoshow);
        
        // Same flow as preloadAd, but through the incentivized interstitial, and it fills
        // sCachedVideo.
        sIncentInter.preload(new AppLovinAdLoadListener() 
        {
            public void adReceived(AppLovinAd ad) {
                Log("video - adReceived()");
                sCachedVideo = ad;
                notifyVideoReceived();
                // Completes the deferred show that showVideo requested when no video was cached.
                if (autoshow)
                    showVideo();
            }
            
            public void failedToReceiveAd(int errorCode) {
                Log("video - failedToReceiveAd(): " + errorCode);
                notifyVideoFailedToReceive();
            }
        });
    }

    public static void trackBeganCheckoutEvent(String product_id, float price, String currency_code)
    {
        Log(String.format("product_id: %s, price: %.2f, currency_code: %s", product_id, price, currency_code));
        Log("enter trackBeganCheckoutEvent");
        AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sku", product_id);                                         // Needs to be a string
        // Two decimals with a decimal point whatever the device's locale, for example 4.999f
        // becomes "5.00".
        parameters.put("amount", String.format(Locale.US, "%.2f", price));           // Needs to be a string
        parameters.put("currency", currency_code);

        // Sent as a "checkout_start" event with sku, amount and currency; for example, product
        // "gems" at 4.99 in "USD" gives amount "4.99".
        eventService.trackEvent("checkout_start", parameters);
        Log("BeganCheckoutEvent tracked");
    }

    public static void trackInAppPurchaseEvent(float price, String currency_code)
    {
        Log("enter trackInAppPurchaseEvent");
        AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("amount", String.format(Locale.US, "%.2f", price));           // Needs to be a string
        parameters.put("currency", currency_code);

        // getInstance returns null until initialize runs; the purchase is tracked only when
        // onActivityResult has stored a successful result, and otherwise the event is dropped with
        // nothing logged.
        Intent intent = AppLovin.getInstance().OnResultIntent;
        if(intent!=null)
        {
            eventService.trackInAppPurchase(intent, parameters);
            Log("InAppPurchaseEvent tracked");
        }
    }

    public static void trackCompletedLevelEvent(int level_id)
    {
        Log("enter trackCompletedLevelEvent");
        AppLovinEventService eventService = AppLovinSdk.getInstance(ClawActivityCommon.mActivity).getEventService();
        Map<String, String> parameters = new HashMap<String, String>();
        // The level number is sent as text in a "level" event; for example, 7 becomes "7".
        parameters.put("level_id", String.format("%d", level_id));                                         // Needs to be a string

        eventService.trackEvent("level", parameters);
        Log("CompletedLevelEvent tracked");
    }

    public static void showVideo() {
        Log("showVideo()");
        // Same deferral as showAd: with no cached video, it loads one and then shows it.
        if (sCachedVideo == null) {
            preloadVideo(true);
        } else
         { 
            sIncentInter.show(ClawActivityCommon.mActivity, new AppLovinAdRewardListener() 
            {
                public void userRewardVerified(AppLovinAd ad, Map response) 
                {
                    // The reward response is an untyped map; both values are read by the
                    // "currency" and "amount" keys and cast to String.
                    String currencyName = (String) response.get("currency");
                    String amountGivenStr = (String) response.get("amount");
                    
                    // Only a response carrying both values is forwarded, and the native callback
                    // takes the amount first, then the currency.
                    if (currencyName != null && amountGivenStr != null)
                    {
                        Log("video - userRewardVerified(): " + amountGivenStr + currencyName);
                        notifyVideoReward(amountGivenStr, currencyName);
                    }
                    else
                    {
                        Log("video - userRewardVerified(): invalid params");
                    }
                }
                
                // Over-quota, rejected, failed-validation and declined cases are only logged;
                // native code gets no reward notification for them.
                public void userOverQuota(AppLovinAd ad, Map response) 
                {
                    Log("video - userOverQuota()");
                }
                
                public void userRewardRejected(AppLovinAd ad, Map response) 
                {
                    Log("video - userRewardRejected()");
                }
                
                public void validationRequestFailed(AppLovinAd ad, int errorCode) 
                {
                    Log("video - validationRequestFailed()");
                }

                public void userDeclinedToViewAd(AppLovinAd ad) 
                {
                    Log("video - userDeclinedToViewAd()");
                }
            }, null, new AppLovinAdDisplayListener() 
                    {
                        public void adDisplayed(AppLovinAd ad) {
                            Log("video - adDisplayed()");
                            notifyVideoDisplayed();
                        }

                        public void adHidden(AppLovinAd ad) {
                            Log("video - adHidden()");
                            notifyVideoHidden();
                            // Hiding a video preloads the next one, which replaces sCachedVideo.
                            preloadVideo(false);
                        }
                    }, new AppLovinAdClickListener() {
                        public void adClicked(AppLovinAd ad) {
                            Log("video - adClicked()");
                            notifyVideoClicked();
                        }
                    }) ;
        }
    }
    
    public static void closeVideo() {
        Log("closeAd");
        // Skips dismiss when initialize has not yet created the video object.
        if (sIncentInter != null) {
            sIncentInter.dismiss();
        }
    }
    
    // Ads listener declaration
    private static native void notifyAdReceived();
    /**
     * Implemented in native code through JNI, and called only from the SDK listener callbacks
     * above.
     */
    private static native void notifyAdFailedToReceive();
    private static native void notifyAdDisplayed();
    private static native void notifyAdHidden();
    private static native void notifyAdClicked();

    // Video listener declaration
    private static native void notifyVideoReceived();
    private static native void notifyVideoFailedToReceive();
    private static native void notifyVideoDisplayed();
    private static native void notifyVideoHidden();
    private static native void notifyVideoClicked();
    private static native void notifyVideoReward(String amount, String currency);
}
