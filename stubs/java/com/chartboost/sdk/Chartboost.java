/*
 * Stand-in for the Chartboost SDK (ad services are not rebuilt; the SDK is not served here): only
 * what ChartboostInterface calls. It keeps the settings and lifecycle calls it is handed and fills
 * every request through the delegate: an interstitial the delegate lets display is shown and
 * closed by the user, a cached rewarded video plays to its end.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Chartboost {
	public static final int REWARD = 5;

	public static ChartboostDelegate delegate;
	public static Boolean dataCollectionRestricted;
	public static String appId, appSignature;
	public static CBLogging.Level loggingLevel;
	public static final List<String> lifecycle = new ArrayList<String>();
	public static final Set<String> cachedVideos = new HashSet<String>();

	public static void restrictDataCollection(Context context, boolean restrict) {
		dataCollectionRestricted = restrict;
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		appSignature = signature;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static void onCreate(Activity activity) {
		lifecycle.add("create");
	}

	public static void onStart(Activity activity) {
		lifecycle.add("start");
	}

	public static void onResume(Activity activity) {
		lifecycle.add("resume");
	}

	public static void onPause(Activity activity) {
		lifecycle.add("pause");
	}

	public static void onStop(Activity activity) {
		lifecycle.add("stop");
	}

	public static void onDestroy(Activity activity) {
		lifecycle.add("destroy");
	}

	public static boolean onBackPressed() {
		lifecycle.add("back");
		return false;
	}

	public static void showInterstitial(String location) {
		if (delegate.shouldDisplayInterstitial(location)) {
			delegate.didCloseInterstitial(location);
			delegate.didDismissInterstitial(location);
		}
	}

	public static void cacheRewardedVideo(String location) {
		if (cachedVideos.add(location))
			delegate.didCacheRewardedVideo(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return cachedVideos.contains(location);
	}

	public static void showRewardedVideo(String location) {
		if (cachedVideos.remove(location)) {
			delegate.willDisplayVideo(location);
			delegate.didCompleteRewardedVideo(location, REWARD);
			delegate.didCloseRewardedVideo(location);
			delegate.didDismissRewardedVideo(location);
		}
	}
}
