package com.norlania.inapp.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the Play Store reports it: its JSON data and the store's signature of that data.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mSku = o.optString("productId");
		mToken = o.optString("token", o.optString("purchaseToken"));
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	protected Purchase() {
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "): " + (mOriginalJson != null ? mOriginalJson : mSku);
	}
}
