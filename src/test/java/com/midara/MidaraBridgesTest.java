/*
 * Tests the IronSource, Unity Ads and Vungle bridges by calling their static entry points, then
 * triggering the SDK listeners they registered. Each check reads the SDK classes' static fields
 * and the bridge lines recorded by engine.Engine. The Vungle SDK state is static and outlives each
 * test, so vungleStart resets it before every initialization that a test depends on.
 */
package com.midara;

import static org.junit.Assert.*;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.GameTest;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.midara.ironsource.IronSourceImpl;
import com.midara.unityads.UnityAdsBridge;
import com.midara.vungle.VungleInterface;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MidaraBridgesTest extends GameTest {
	@Test
	public void ironSourceInitialize() {
		IronSourceImpl.initialize("iron-key");
		assertNotNull(IronSource.logListener);
		assertTrue(SupersonicConfig.getConfigObj().clientSideCallbacks);
		assertSame(activity, IronSource.activity);
		assertSame(activity, IntegrationHelper.validated);
		assertEquals("iron-key", IronSource.appKey);
		assertEquals("[OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER]", Arrays.toString(IronSource.adUnits));
		// The available line comes before this call, and reporting false adds the unavailable one.
		IronSource.offerwallListener.onOfferwallAvailable(false);
		assertEngine("IronSourceImpl", "IronSourceImpl.offerWallAvailable", "IronSourceImpl.offerWallUnavailable");

		IronSourceImpl.onPause();
		assertTrue(IronSource.paused);
		IronSourceImpl.onResume();
		assertFalse(IronSource.paused);
	}

	@Test
	public void ironSourceOfferwall() {
		IronSourceImpl.initialize("iron-key");
		// Cleared so the lines from initialize do not mix with those from showOfferWall.
		engine.Engine.calls.clear();
		IronSourceImpl.showOfferWall("Main");
		// One showOfferWall call is expected to open the wall, grant credits, acknowledge them and
		// close it; the two failures then report their error codes.
		assertTrue(IronSource.creditsAcknowledged);
		IronSource.offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "no offers"));
		IronSource.offerwallListener.onGetOfferwallCreditsFailed(new IronSourceError(510, "server"));
		assertEngine("IronSourceImpl", "IronSourceImpl.offerWallOpened", "IronSourceImpl.offerWallRewardReceived 10 " + IronSource.totalCredits + " false",
			"IronSourceImpl.offerWallClosed", "IronSourceImpl.offerWallShowFail 509", "IronSourceImpl.offerWallGetCreditsFailed 510");
	}

	@Test
	public void unityAds() {
		UnityAdsBridge.initialize("unity-game");
		engine("");
		assertTrue(UnityAds.listener instanceof UnityAdsBridge);
		assertSame(activity, UnityAds.activity);
		assertEquals("unity-game", UnityAds.gameId);
		// Building a new ClawActivity is expected to register the bridge as the listener again
		// after it was cleared.
		UnityAds.setListener(null);
		Robolectric.buildActivity(ClawActivity.class).create();
		assertTrue(UnityAds.listener instanceof UnityAdsBridge);

		UnityAds.ready = false;
		assertFalse(UnityAdsBridge.canShow());
		// While not ready, canShow is false; showAd is called in both states and the recorded
		// lines are checked together below.
		UnityAdsBridge.showAd();
		UnityAds.ready = true;
		assertTrue(UnityAdsBridge.canShow());
		UnityAdsBridge.showAd();
		engine("");
		UnityAds.listener.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
		UnityAds.listener.onUnityAdsFinish("video", UnityAds.FinishState.ERROR);
		UnityAds.listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "failed");
		assertEngine("UnityAdsBridge", "UnityAdsBridge.OnVideoReady", "UnityAdsBridge.OnVideoStarted", "UnityAdsBridge.OnVideoCompleted",
			"UnityAdsBridge.OnVideoSkipped", "UnityAdsBridge.OnVideoError");

		UnityAdsBridge.setConsentStatus(true);
		assertTrue(UnityAdsBridge.getConsentStatus());
		assertTrue(UnityAdsBridge.updateConsentStatus());
		// Consent is committed through work posted to the UI thread, so engine("") runs it before
		// MetaData is read.
		engine("");
		assertEquals(true, MetaData.committed.get("gdpr.consent"));
	}

	/**
	 * Resets the Vungle SDK state, names the placement it caches on its own, then initializes and
	 * runs the posted work.
	 */
	private void vungleStart(String autoCached) {
		Vungle.autoCachePlacement = autoCached;
		Vungle.initialized = false;
		Vungle.cached.clear();
		Vungle.initCount = 0;
		VungleInterface.initialize("vungle-app", "level-end");
		engine("");
	}

	@Test
	public void vungleInitialize() {
		vungleStart("level-end");
		// A second initialize with other ids is ignored: initCount stays 1 and appId keeps the
		// first value.
		VungleInterface.initialize("other-app", "other");
		engine("");
		assertEquals(1, Vungle.initCount);
		assertEquals("vungle-app", Vungle.appId);
		assertSame(activity.getApplicationContext(), Vungle.context);
		assertTrue(VungleInterface.isAdAvailable("level-end"));
		VungleInterface.showAd("level-end");
		assertEngine("VungleInterface", "VungleInterface.onAdLoaded level-end", "VungleInterface.onAdDisplayed level-end",
			"VungleInterface.onAdViewed level-end true", "VungleInterface.onAdClosed level-end");
	}

	@Test
	public void vunglePreload() {
		Vungle.initialized = false;
		// The preload before initialization and the two after it are expected to give a single
		// onAdLoaded.
		VungleInterface.preloadAd("bonus");
		vungleStart(null);
		VungleInterface.preloadAd("bonus");
		VungleInterface.preloadAd("bonus");
		engine("");
		Vungle.loadCallback.onError("bonus", new VungleException(1));
		assertEngine("VungleInterface", "VungleInterface.onAdLoaded bonus", "VungleInterface.onAdFailedToLoad bonus");
	}

	@Test
	public void vungleShow() {
		vungleStart(null);
		// Showing an unavailable placement adds no line, so the expected list starts with the load
		// from the preload.
		assertFalse(VungleInterface.isAdAvailable("bonus"));
		VungleInterface.showAd("bonus");
		VungleInterface.preloadAd("bonus");
		engine("");
		assertTrue(VungleInterface.isAdAvailable("bonus"));
		VungleInterface.showAd("bonus");
		assertEngine("VungleInterface", "VungleInterface.onAdLoaded bonus", "VungleInterface.onAdDisplayed bonus",
			"VungleInterface.onAdViewed bonus true", "VungleInterface.onAdClosed bonus");
		engine.Engine.calls.clear();
		Vungle.initialized = false;
		Vungle.playCallback.onError("bonus", new VungleException(9));
		// Error 9 (not initialized) initializes again with the saved ids.
		assertEngine("VungleInterface", "VungleInterface.onAdError bonus Vungle error 9");
		assertEquals(2, Vungle.initCount);
		assertEquals("vungle-app", Vungle.appId);
	}

	@Test
	public void vungleConsent() {
		Vungle.initialized = false;
		// Before initialization, updateConsentStatus returns false; once initialized, it applies
		// the stored consent as OPTED_IN with version "1.0.0".
		VungleInterface.setConsentStatus(true);
		assertFalse(VungleInterface.updateConsentStatus());
		vungleStart(null);
		assertTrue(VungleInterface.updateConsentStatus());
		assertEquals(Vungle.Consent.OPTED_IN, Vungle.consent);
		assertEquals("1.0.0", Vungle.consentVersion);
	}
}
