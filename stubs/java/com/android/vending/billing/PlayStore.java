/*
 * Stand-in for the Play Store's side of in-app billing, which can't be had here. It answers
 * unpaid: billing is supported, it lists only the products a test's own call lists, owns nothing
 * until a test's own call puts a purchase in it, and its buy screen always ends in the user's
 * cancel. The purchases it holds carry a signature that no key verifies. Consuming a token it
 * does not hold is refused. Tests hand it to Robolectric's bindService themselves.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStore extends IInAppBillingService.Stub {
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;
	// Base64 of a text, not of an RSA signature: it can never pass a SHA1withRSA check.
	public static final String UNSIGNED = "bm90IHNpZ25lZCBieSB0aGUgUGxheSBTdG9yZQ==";

	private final Context mContext;
	private final Map<String, JSONObject> mProducts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> mPurchases = new LinkedHashMap<String, JSONObject>();

	public PlayStore(Context context) {
		mContext = context;
	}

	/** A test's own call: the store lists this product. */
	public void listProduct(String type, String sku, String title, String description, String price, String currency, long micros) throws JSONException {
		mProducts.put(type + "/" + sku, new JSONObject().put("productId", sku).put("type", type).put("title", title)
			.put("description", description).put("price", price).put("price_currency_code", currency).put("price_amount_micros", micros));
	}

	/** A test's own call: the store holds this purchase, with a signature that can't verify. */
	public void putPurchase(String type, String sku, String token) throws JSONException {
		mPurchases.put(token, new JSONObject().put("productId", sku).put("type", type).put("purchaseToken", token)
			.put("packageName", mContext.getPackageName()).put("purchaseState", 0));
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject product = mProducts.get(type + "/" + sku);
			if (product != null)
				details.add(product.toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(mContext, BuyScreen.class).putExtra("sku", sku), 0));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (JSONObject purchase : mPurchases.values()) {
			if (type.equals(purchase.optString("type"))) {
				skus.add(purchase.optString("productId"));
				data.add(purchase.toString());
				signatures.add(UNSIGNED);
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mPurchases.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	/** The store's buy screen: the user always cancels. */
	public static class BuyScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			finish();
		}
	}
}
