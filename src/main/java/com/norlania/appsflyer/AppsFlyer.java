/*
 * Static wrapper that sends launch, conversion, purchase and free-form events to the AppsFlyerLib
 * singleton. Each event call passes the application context of ClawActivityCommon.mActivity, so
 * that activity must be set before any method here runs. A static flag is shared by initialize and
 * reportLaunch. If reportLaunch has already run, initialize skips starting tracking again.
 */
package com.norlania.appsflyer;

import android.content.Context;

import com.Nornetia.Android.ClawActivityCommon;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer {

  private static final String TAG = "AppsFlyer";
  private static final boolean DEBUG = false;
  /**
   * Set by initialize or reportLaunch; once it is true, initialize no longer calls startTracking.
   */
  private static boolean initialized = false;

  public static void initialize(String key, String publicKey) {
    // An empty publicKey leaves the currency code untouched. A null publicKey still passes,
    // because equals on the literal returns false for null, and null is then forwarded.
    if(!"".equals(publicKey)) {
      AppsFlyerLib.getInstance().setCurrencyCode(publicKey);
    }
    if(!initialized) {
      AppsFlyerLib.getInstance().startTracking(ClawActivityCommon.mActivity.getApplication(), key);
      AppsFlyerLib.getInstance().setCollectIMEI(false);
      initialized = true;
    }
    if(!initialized) {
      throw new RuntimeException("Appsflyer has to be initialized on the java side, call reportLaunch() from your boot / startup activity.");
    }
  }
    
  public static void reportLaunch(Context context, String pKey) {
    // The flag is set before tracking starts, so a later initialize call does not start tracking a
    // second time.
    initialized = true;
    AppsFlyerLib.getInstance().startTracking(ClawActivityCommon.mActivity.getApplication(), pKey);
  }

  public static void reportInstall() {
  }

  public static void reportConversionEvent(String eventName, String id) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    // The id goes under the af_param_1 key, and eventName is the event name sent to the library.
    eventValue.put("af_param_1", id);
    AppsFlyerLib.getInstance().trackEvent(
        ClawActivityCommon.mActivity.getApplicationContext(), 
        eventName,
        eventValue
        );
  }
  
  public static void reportPurchaseEvent(String id, float price) {
    Map<String, Object> eventValue = new HashMap<String, Object>();
    eventValue.put("af_content_id", id);
    // The float price is autoboxed to a Float, and the event name is fixed to af_purchase.
    eventValue.put("af_revenue", price);
    AppsFlyerLib.getInstance().trackEvent(
        ClawActivityCommon.mActivity.getApplicationContext(),
        "af_purchase",
        eventValue
        );
  }
  
  public static void reportPurchaseCancelled(String id) {
    HashMap<String, Object> eventValues = new HashMap<String, Object>();
    AppsFlyerLib.getInstance().trackEvent(
        ClawActivityCommon.mActivity.getApplicationContext(),
        "purchase_canceled",
        eventValues
        );
  }

  public static void reportRetencyEvent(String id) {
    HashMap<String, Object> eventValues = new HashMap<String, Object>();
    // The id argument itself becomes the event name, sent with an empty parameter map.
    AppsFlyerLib.getInstance().trackEvent(
        ClawActivityCommon.mActivity.getApplicationContext(),
        id,
        eventValues);
  }
  
  public static void reportEvent(String id, String desc) {
    Map<String, Object> eventValues = new HashMap<String, Object>();
    // With a null desc the event is sent with an empty map; otherwise desc is sent under
    // af_param_1.
    if(desc != null)
    {
      eventValues.put("af_param_1", desc);
      AppsFlyerLib.getInstance().trackEvent(
          ClawActivityCommon.mActivity.getApplicationContext(),
          id,
          eventValues);
    }
    else
    {
      AppsFlyerLib.getInstance().trackEvent(
          ClawActivityCommon.mActivity.getApplicationContext(),
          id,
          eventValues);
    }
  }
  
  
}
