/*
 * Tests the AppLovin, Chartboost and AdColony bridges through their static entry points, then
 * triggers the listeners they handed to the SDK classes and compares the lines recorded by
 * engine.Engine. Bridge state such as AppLovin's cached ad and dialog sits in private static
 * fields, which the field helper reads or clears by reflection. The main looper is run through
 * engine or assertEngine before each check, so that work the bridges post has happened.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.GameTest;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyZone;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.norlania.adcolony.AdColonySDK;
import com.norlania.applovin.AppLovin;
import com.norlania.chartboost.ChartboostInterface;

import engine.Engine;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class AdBridgesTest extends GameTest {
	/**
	 * Reads a private static field declared directly on owner and, when clear is true, sets it to
	 * null; the value from before is returned. An inherited field is not found and throws
	 * NoSuchFieldException.
	 */
	private static Object field(Class<?> owner, String name, boolean clear) throws Exception {
		java.lang.reflect.Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		Object value = f.get(null);
		if (clear)
			f.set(null, null);
		return value;
	}

	@Test
	public void appLovinAds() throws Exception {
		field(AppLovin.class, "sAdDialog", true);
		// closeAd with no dialog must not fail.
		AppLovin.closeAd();
		AppLovin.initialize(false, true);
		AppLovin first = AppLovin.getInstance();
		// A second initialize keeps the same instance.
		AppLovin.initialize(false, false);
		assertSame(first, AppLovin.getInstance());
		assertSame(activity, AppLovinSdk.initialized);

		// With nothing cached showAd loads, then shows.
		com.applovin.adview.AppLovinInterstitialAdDialog dialog = (com.applovin.adview.AppLovinInterstitialAdDialog) field(AppLovin.class, "sAdDialog", false);
		field(AppLovin.class, "sCachedAd", true);
		// Nothing with the notifyAd prefix has been recorded yet.
		assertEngine("AppLovin.notifyAd");
		AppLovin.showAd();
		dialog.clickListener.adClicked(null);
		AppLovin.closeAd();
		AppLovinSdk.getInstance(activity).getAdService().lastListener.failedToReceiveAd(204);
		assertEngine("AppLovin.notifyAd", "AppLovin.notifyAdReceived", "AppLovin.notifyAdDisplayed", "AppLovin.notifyAdClicked",
			"AppLovin.notifyAdHidden", "AppLovin.notifyAdReceived", "AppLovin.notifyAdFailedToReceive");

		AppLovinIncentivizedInterstitial video = (AppLovinIncentivizedInterstitial) field(AppLovin.class, "sIncentInter", false);
		AppLovin.showVideo();
		video.rewardListener.userRewardVerified(null, new HashMap<String, String>());
		video.clickListener.adClicked(null);
		AppLovin.closeVideo();
		// The expected list ends with another notifyVideoReceived after notifyVideoHidden.
		assertEngine("AppLovin.notifyVideo", "AppLovin.notifyVideoReceived", "AppLovin.notifyVideoDisplayed", "AppLovin.notifyVideoReward 5 coins",
			"AppLovin.notifyVideoClicked", "AppLovin.notifyVideoHidden", "AppLovin.notifyVideoReceived");
	}

	@Test
	public void appLovinEventsAndConsent() throws Exception {
		AppLovin.initialize(false, false);
		java.lang.reflect.Field result = AppLovin.class.getDeclaredField("OnResultIntent");
		result.setAccessible(true);
		result.set(AppLovin.getInstance(), null);
		List<String> events = AppLovinSdk.getInstance(activity).getEventService().events;
		events.clear();
		// Amounts keep a decimal point on a device whose locale writes a comma.
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		// The amount 4.999 is stored as "5.00": it is rounded to two places and keeps a decimal
		// point even under the German locale set above.
		AppLovin.trackBeganCheckoutEvent("gems", 4.999f, "EUR");
		AppLovin.trackCompletedLevelEvent(7);
		AppLovin.trackInAppPurchaseEvent(0.99f, "EUR");
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		shadowOf(activity).callOnActivityResult(10002, Activity.RESULT_OK, new Intent());
		AppLovin.trackInAppPurchaseEvent(0.99f, "EUR");
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
		AppLovin.trackInAppPurchaseEvent(0.99f, "EUR");
		// Of the three trackInAppPurchaseEvent calls made around these activity results, only one
		// iap event is expected.
		assertEquals("[checkout_start {amount=5.00, currency=EUR, sku=gems}, level {level_id=7}, iap {amount=0.99, currency=EUR}]", events.toString());
		java.util.Locale.setDefault(locale);

		AppLovin.setConsentStatus(true);
		assertTrue(AppLovin.getConsentStatus());
		assertTrue(AppLovin.updateConsentStatus());
		assertEquals(Boolean.TRUE, AppLovinPrivacySettings.hasUserConsent);
	}

	@Test
	public void chartboost() {
		ChartboostInterface.setConsentStatus(false);
		ChartboostInterface.initialize("cb-app", "cb-sig");
		engine("");
		assertEquals(Boolean.TRUE, Chartboost.dataCollectionRestricted);
		assertEquals("cb-app cb-sig ALL", Chartboost.appId + " " + Chartboost.appSignature + " " + Chartboost.loggingLevel);
		Chartboost.lifecycle.clear();
		// Activity lifecycle and the bridge's own calls both reach Chartboost, and the
		// LinkedHashSet drops repeats, so a second pause or stop does not appear twice.
		controller.pause().stop().restart().resume();
		ChartboostInterface.onPause();
		ChartboostInterface.onResume();
		ChartboostInterface.onBackPressed();
		controller.pause().stop().destroy();
		engine("");
		assertEquals("[pause, stop, start, resume, back, destroy]", new LinkedHashSet<String>(Chartboost.lifecycle).toString());

		Engine.shouldDisplayCBAd = false;
		ChartboostInterface.requestAd();
		engine("");
		Engine.shouldDisplayCBAd = true;
		ChartboostInterface.requestAd();
		engine("");
		Chartboost.delegate.didClickInterstitial("Default");
		Chartboost.delegate.didFailToLoadInterstitial("Default", null);
		assertEngine("ChartboostInterface", "ChartboostInterface.ShouldDisplayCBAd", "ChartboostInterface.ShouldDisplayCBAd",
			"ChartboostInterface.ClosedCBAd", "ChartboostInterface.ClosedCBAd", "ChartboostInterface.ClosedCBAd", "ChartboostInterface.FailedCBAd");

		Engine.calls.clear();
		Chartboost.cachedVideos.clear();
		ChartboostInterface.preloadVideo();
		assertTrue(ChartboostInterface.videoAvailable());
		ChartboostInterface.showVideo();
		engine("");
		Chartboost.delegate.didFailToLoadRewardedVideo("Default", null);
		assertEngine("ChartboostInterface", "ChartboostInterface.OnRewardedVideoCached",
			"ChartboostInterface.OnRewardedVideoDisplayWillStart", "ChartboostInterface.OnRewardedVideoCompleted 5",
			"ChartboostInterface.OnRewardedVideoDisplayFinished", "ChartboostInterface.OnRewardedVideoDismissed", "ChartboostInterface.OnRewardedVideoCacheFail");

		ChartboostInterface.setConsentStatus(true);
		assertTrue(ChartboostInterface.updateConsentStatus());
		assertEquals(Boolean.FALSE, Chartboost.dataCollectionRestricted);
		// With no activity set, updateConsentStatus returns false; the activity is restored
		// afterwards for later checks.
		ClawActivityCommon.mActivity = null;
		assertFalse(ChartboostInterface.updateConsentStatus());
		ClawActivityCommon.mActivity = activity;
	}

	@Test
	public void adColony() throws Exception {
		// After three initialize calls with fewer zones each time, only z1 is expected in zoneIds.
		AdColonySDK.initialize("colony", "google", "2.1", "z1", "z2", "z3");
		AdColonySDK.initialize("colony", "google", "2.1", "z1", "z2");
		AdColonySDK.initialize("colony", "google", "2.1", "z1");
		engine("");
		assertEquals("[z1]", java.util.Arrays.toString(AdColony.zoneIds));
		// Before consent is given, consent_string is "0" and GDPR is marked required; after
		// setConsentStatus(true) it becomes "1".
		assertEquals("0 true", AdColony.appOptions.options.get("consent_string") + " " + AdColony.appOptions.options.get("gdpr_required"));
		assertNotNull(AdColony.rewardListener);

		AdColonySDK.setAdPopupOpitons(true, false);
		AdColonySDK.setAdOpiton("skip", true);
		AdColonySDK.setAdOpiton("user", "u9");
		AdColonySDK.setAdOpiton("ratio", 1.5);
		assertFalse(AdColonySDK.playVideo());
		AdColonySDK.fetchVideo();
		engine("");
		// The TreeMap sorts keys so the string is stable; the two popup options appear as
		// confirmation_enabled and results_enabled.
		assertEquals("{confirmation_enabled=true, ratio=1.5, results_enabled=false, skip=true, user=u9}",
			new java.util.TreeMap<String, Object>(AdColony.adOptions.options).toString());
		AdColony.interstitialListener.onRequestNotFilled(AdColony.getZone("z1"));
		AdColonySDK.fetchVideo("z2");
		engine("");
		// An ad marked expired cannot be played, and after the expiring notice and the refetch it
		// leads to, playVideo succeeds again.
		AdColony.filled.expired = true;
		assertFalse(AdColonySDK.playVideo());
		AdColony.interstitialListener.onExpiring(AdColony.filled);
		engine("");
		assertTrue(AdColonySDK.playVideo());
		engine("");
		assertEngine("AdColonySDK", "AdColonySDK.nativeOnAdColonyAdAvailabilityChange true z1", "AdColonySDK.nativeOnAdColonyAdAvailabilityChange false z1",
			"AdColonySDK.nativeOnAdColonyAdAvailabilityChange true z2", "AdColonySDK.nativeOnAdColonyAdAvailabilityChange true z2",
			"AdColonySDK.nativeOnAdColonyAdStarted", "AdColonySDK.nativeOnAdColonyV4VCReward true credits 10", "AdColonySDK.nativeOnAdColonyAdAttemptFinished true");

		AdColonyZone zone = AdColony.getZone("z2");
		// With 3 views per reward and 1 remaining, the balance reported is 3 - 1 = 2.
		zone.viewsPerReward = 3;
		zone.remainingViews = 1;
		assertFalse(AdColonySDK.isRewardAvailable("z2"));
		AdColonySDK.fetchVideo();
		engine("");
		assertTrue(AdColonySDK.isRewardAvailable("z2"));
		assertEquals("credits 10 3 2", AdColonySDK.getCurrencyRewardName("z2") + " " + AdColonySDK.getCurrencyRewardAmount("z2") + " "
			+ AdColonySDK.getVideosPerReward("z2") + " " + AdColonySDK.getVideosCreditBalance("z2"));

		// The engine's thread finds the ad loaded; a no-fill lands before the posted show runs.
		boolean[] posted = new boolean[1];
		// playVideo is called from a thread other than the main one; its true result is read after
		// join, while the show it posts runs only when assertEngine drains the looper.
		Thread game = new Thread(() -> posted[0] = AdColonySDK.playVideo());
		game.start();
		game.join();
		Engine.calls.clear();
		AdColony.interstitialListener.onRequestNotFilled(zone);
		assertTrue(posted[0]);
		assertEngine("AdColonySDK", "AdColonySDK.nativeOnAdColonyAdAvailabilityChange false z2", "AdColonySDK.nativeOnAdColonyAdStarted",
			"AdColonySDK.nativeOnAdColonyV4VCReward true credits 10", "AdColonySDK.nativeOnAdColonyAdAttemptFinished true");

		AdColonySDK.setConsentStatus(true);
		assertTrue(AdColonySDK.updateConsentStatus());
		assertEquals("1", AdColony.appOptions.options.get("consent_string"));
		// Only checked to run without throwing.
		AdColonySDK.onPause();
		AdColonySDK.onResume();
	}
}
