/*
 * Exercises the AppsFlyer and AdWords wrappers and reads back what they left in static fields and
 * lists of the SDK classes they call. These objects outlive a single test, so each test clears the
 * lists it reads and resets any listener it installs.
 */
package com.appsflyer;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.Nornetia.Android.GameTest;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.norlania.adwords.AdWords;
import com.norlania.appsflyer.AppsFlyer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributionTest extends GameTest {
	@Test
	public void appsFlyerInitialize() {
		AppsFlyerLib sdk = AppsFlyerLib.getInstance();
		// The second call, with an empty currency, keeps USD, and tracking starts only once for
		// the two calls.
		AppsFlyer.initialize("af-key", "USD");
		AppsFlyer.initialize("af-key", "");
		assertEquals("USD", sdk.currencyCode);
		assertEquals(Boolean.FALSE, sdk.collectIMEI);
		assertEquals("[com.Nornetia.Android af-key]", sdk.trackingStarts.toString());
		AppsFlyer.reportLaunch(activity, "af-key");
		// After reportLaunch and a third initialize, the currency becomes EUR and two tracking
		// starts are recorded.
		AppsFlyer.initialize("af-key", "EUR");
		assertEquals("EUR", sdk.currencyCode);
		assertEquals(2, sdk.trackingStarts.size());
	}

	@Test
	public void appsFlyerEvents() {
		List<String> events = AppsFlyerLib.getInstance().events;
		events.clear();
		AppsFlyer.reportConversionEvent("tutorial", "t1");
		AppsFlyer.reportPurchaseEvent("gems", 0.99f);
		AppsFlyer.reportPurchaseCancelled("gems");
		AppsFlyer.reportRetencyEvent("day7");
		AppsFlyer.reportEvent("boss", "won");
		// A null value is expected to give the event an empty parameter map.
		AppsFlyer.reportEvent("boss", null);
		assertEquals("[tutorial {af_param_1=t1}, af_purchase {af_content_id=gems, af_revenue=0.99}, purchase_canceled {}, day7 {}, "
			+ "boss {af_param_1=won}, boss {}]", events.toString());
	}

	@Test
	public void attributionCallback() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// The listener records the campaign on success and the error text on failure; it is
		// cleared further down so later tests hear nothing.
		AppsFlyerLib.ˏॱ = new AppsFlyerConversionListener() {
			public void onAppOpenAttribution(Map<String, String> data) { heard.add(String.valueOf(data.get("campaign"))); }
			public void onAttributionFailure(String error) { heard.add(error); }
		};
		SharedPreferences prefs = activity.getSharedPreferences(AppsFlyerLib.PREFERENCES, Context.MODE_PRIVATE);
		Map<String, String> known = new HashMap<String, String>();
		known.put("media_source", "old");
		AttributionCallback callback = new AttributionCallback(AppsFlyerLib.getInstance(), known, new WeakReference<Context>(activity));
		Map<String, String> data = new HashMap<String, String>();
		data.put("media_source", "new");
		data.put("campaign", "spring");
		callback.ˎ(data);
		// The incoming media_source "new" replaces the "old" one passed in as known, and both
		// values end up in the stored JSON.
		JSONObject stored = new JSONObject(prefs.getString("deeplinkAttribution", null));
		assertEquals("new spring", stored.getString("media_source") + " " + stored.getString("campaign"));

		prefs.edit().clear().commit();
		callback.ˎ("timeout");
		// A failure is expected to store deeplinkAttribution only while a listener is set; with
		// none set, the same call leaves preferences empty.
		assertTrue(prefs.contains("deeplinkAttribution"));
		AppsFlyerLib.ˏॱ = null;
		prefs.edit().clear().commit();
		callback.ˎ("timeout");
		assertFalse(prefs.contains("deeplinkAttribution"));
		assertEquals("[spring, timeout]", heard.toString());

		// With the context already gone from the WeakReference, nothing is stored.
		new AttributionCallback(AppsFlyerLib.getInstance(), known, new WeakReference<Context>(null)).ˎ(data);
		assertFalse(prefs.contains("deeplinkAttribution"));
	}

	@Test
	public void adWordsConversionPing() {
		GoogleConversionPing.pings.clear();
		// Pings sent with false are recorded once for the same id, label and value, while those
		// sent with true are recorded on each call, giving three entries in all.
		AdWords.recordConversionPing("9876", "install", "1.0", false);
		AdWords.recordConversionPing("9876", "install", "1.0", false);
		AdWords.recordConversionPing("9876", "level", "2.5", true);
		AdWords.recordConversionPing("9876", "level", "2.5", true);
		assertSame(activity, GoogleConversionPing.context);
		assertEquals("[9876 install 1.0, 9876 level 2.5, 9876 level 2.5]", GoogleConversionPing.pings.toString());
	}
}
