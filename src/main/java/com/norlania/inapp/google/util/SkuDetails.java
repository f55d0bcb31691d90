/*
 * Parses one product's JSON text into fields that never change after construction and are read
 * back through plain getters. The constructor throws JSONException only when the text is not a
 * JSON object. Every key is read with optString or optLong, so a missing key yields an empty
 * string, or 0 for the micros amount, rather than an exception.
 */
package com.norlania.inapp.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the Play Store lists them.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final String mPriceCurrencyCode;
	/**
	 * Price in millionths of the currency unit, so 990000 means 0.99; mPrice holds the display
	 * text to show the player instead.
	 */
	private final long mPriceAmountMicros;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mPriceAmountMicros = o.optLong("price_amount_micros");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}
}
