package com.norlania.inapp.google.util;

/**
 * A purchase known only by its type, sku and token, enough to consume it without querying the
 * inventory first.
 */
public class SimplifiedPurchase extends Purchase {
	public SimplifiedPurchase(String itemType, String sku, String token) {
		mItemType = itemType;
		mSku = sku;
		mToken = token;
	}
}
