/*
 * Tests InAppStore against PlayStore, a billing service bound through Robolectric's service
 * binding. bindPlayStore registers and binds the billing intent to the store, runs
 * CheckBillingSupport, waits for its answer and clears the engine lines, so each test checks only
 * its own calls. Answers arrive on the helper's threads, so tests poll with await or waitFor.
 * buyScreen takes the purchase screen the helper launched for a result and hands a result back.
 * @After releases InAppStore so no instance or setup carries into the next test.
 */
package com.norlania.inapp.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.Nornetia.Android.GameTest;
import com.android.vending.billing.PlayStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class InAppStoreTest extends GameTest {
	private static final String KEY = "game-public-key";
	private PlayStore store;

	private void bindPlayStore() {
		store = new PlayStore(activity.getApplication());
		// This intent, package included, must match what the helper binds, or no service resolves.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "com.android.vending";
		service.serviceInfo.name = "InAppBillingService";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, service);
		// Binding this intent connects straight to the in-process store.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		InAppStore.CheckBillingSupport(KEY);
		// The support answer arrives asynchronously. Clearing afterwards keeps it out of later
		// assertEngine checks.
		await("InAppStore.nativeOnPurchaseSupport", 1);
		engine.Engine.calls.clear();
	}

	/** Waits for the helper's threads until the engine heard count lines starting with prefix. */
	private static List<String> await(String prefix, int count) {
		waitFor(() -> engine(prefix).size() >= count);
		return engine(prefix);
	}

	/** The buy screen the helper launched, run as Android runs it, its result handed back. */
	private ShadowActivity.IntentForResult buyScreen(int resultCode, Intent result) {
		ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
		// Purchases are launched with request code 10001.
		assertEquals(10001, buy.requestCode);
		// With no result supplied, the real BuyScreen runs on the same intent and its own result
		// is used; with code 0 the engine sees a cancel.
		if (result == null) {
			Activity screen = Robolectric.buildActivity(PlayStore.BuyScreen.class, buy.intent).create().get();
			resultCode = shadowOf(screen).getResultCode();
			result = shadowOf(screen).getResultIntent();
		}
		shadowOf(activity).receiveResult(buy.intent, resultCode, result);
		return buy;
	}

	@After
	public void releaseStore() {
		InAppStore.release();
	}

	@Test
	public void checkBillingSupport() {
		InAppStore.CheckBillingSupport(KEY);
		// Creating the instance starts a setup too, so the engine hears both.
		assertEngine("InAppStore", "InAppStore.nativeOnPurchaseSupport false", "InAppStore.nativeOnPurchaseSupport false");
		assertFalse(InAppStore.IsAvailable());
		InAppStore.PurchaseProduct("gems", 1);
		InAppStore.QueryProducts(new String[] {"gems"});
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Without billing, a purchase or a query starts no activity and adds no engine line.
		assertEquals(2, engine("InAppStore").size());
		InAppStore.release();

		bindPlayStore();
		assertTrue(InAppStore.IsAvailable());
		// release, then getInstance again: setup is redone with the stored key.
		InAppStore.release();
		// After release, setup is redone with the stored key and now reports support.
		InAppStore.initBilling();
		assertEquals("[InAppStore.nativeOnPurchaseSupport true]", await("InAppStore.nativeOnPurchaseSupport", 1).toString());
	}

	@Test
	public void queryProducts() throws Exception {
		bindPlayStore();
		// The price micros value 990000 is passed to the engine unchanged.
		store.listProduct("inapp", "gems", "Gems", "A bag of gems", "€0.99", "EUR", 990000);
		// "unlisted" has no listing, so only gems produces an entry.
		InAppStore.QueryProducts(new String[] {"gems", "unlisted"});
		await("InAppStore.nativeOnQueriedProductsEnd", 1);
		assertEngine("InAppStore", "InAppStore.nativeOnQueriedProductsBegin",
			"InAppStore.nativeOnQueriedProductsEntry gems Gems A bag of gems €0.99 EUR 990000", "InAppStore.nativeOnQueriedProductsEnd");

		// With the store gone the query fails, and the engine still sees it begin and end.
		engine.Engine.calls.clear();
		// Disconnecting every bound connection takes the store away.
		for (ServiceConnection connection : shadowOf(activity.getApplication()).getBoundServiceConnections())
			connection.onServiceDisconnected(null);
		InAppStore.QueryProducts(new String[] {"gems"});
		await("InAppStore.nativeOnQueriedProductsEnd", 1);
		assertEngine("InAppStore", "InAppStore.nativeOnQueriedProductsBegin", "InAppStore.nativeOnQueriedProductsEnd");
	}

	@Test
	public void purchaseProduct() throws Exception {
		bindPlayStore();
		InAppStore.PurchaseProduct("gems", 1);
		// The product id travels in the "sku" extra.
		assertEquals("gems", buyScreen(0, null).intent.getStringExtra("sku"));
		// A purchase whose signature does not verify fails; the queue moves on either way.
		InAppStore.PurchaseProduct("gems", 1);
		InAppStore.CheckSubscription("vip");
		String data = "{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}";
		buyScreen(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
			.putExtra("INAPP_DATA_SIGNATURE", PlayStore.UNSIGNED));
		await("InAppStore.nativeOnSubscriptionStatus", 1);
		assertEngine("InAppStore", "InAppStore.nativeOnPurchaseCancel gems 1", "InAppStore.nativeOnPurchaseFail gems 1",
			"InAppStore.nativeOnSubscriptionStatus vip false null");
	}

	@Test
	public void subscriptions() {
		bindPlayStore();
		InAppStore.CheckSubscription("vip");
		await("InAppStore.nativeOnSubscriptionStatus", 1);
		InAppStore.PurchaseSubscription("vip");
		// The subscription buy screen starts on another thread, so the test waits until it
		// appears.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		buyScreen(0, null);
		assertEngine("InAppStore", "InAppStore.nativeOnSubscriptionStatus vip false null", "InAppStore.nativeOnSubscriptionCancel vip");
	}

	@Test
	public void restoreAndPendingReportNothingUnverified() throws Exception {
		bindPlayStore();
		// An owned but unverified purchase yields no report from restore, from the pending check
		// or from the update broadcast.
		store.putPurchase("inapp", "gems", "t1");
		InAppStore.RestorePurchases();
		InAppStore.CheckPendingTransactions();
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		// Each call lets the queue move on to the next.
		InAppStore.CheckSubscription("vip");
		await("InAppStore.nativeOnSubscriptionStatus", 1);
		assertEngine("InAppStore", "InAppStore.nativeOnSubscriptionStatus vip false null");
	}

	@Test
	public void consumeUnknownToken() {
		bindPlayStore();
		// Consuming a token the store does not know reports a failure for the product.
		InAppStore.ConsumeProduct("gems", "unknown-token");
		assertEquals("[InAppStore.nativeOnPurchaseFail gems 1]", await("InAppStore.nativeOnPurchaseFail", 1).toString());
	}
}
