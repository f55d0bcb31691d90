/*
 * The caller builds the helper with the base64 public key, calls startSetup, and waits for its
 * listener before doing anything else; IsServiceValid guards each later call. A purchase passes
 * from launchPurchaseFlow to the Play Store's activity, then to the caller activity's
 * onActivityResult, which must hand it to handleActivityResult. That method matches the stored
 * request code and takes the single stored listener, so only one purchase flow is tracked at a
 * time. Inventory queries and consumes make blocking service calls on a new thread and post their
 * listener to mHandler. dispose unbinds the service and leaves the helper unusable.
 */
package com.norlania.inapp.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) for InAppStore. It binds the Play Store's billing
 * service, queries purchases and products, launches buy screens and consumes purchases. Every
 * purchase's signature is checked against the game's public key; one that fails is neither
 * reported owned nor bought. Asynchronous calls work off the UI thread and call their listener on
 * it.
 */
public class IabHelper {
	/**
	 * Play Store response codes are zero or positive; the helper's own codes below are negative,
	 * starting at -1001, so the two sets never collide in an IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Item type strings passed to the billing service; subscription calls also need
	 * mSubscriptionsSupported.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/** Thrown by queryInventory with the result of the failed step. */
	public static class IabException extends Exception {
		final IabResult result;

		public IabException(IabResult result) {
			super(result.toString());
			this.result = result;
		}
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so listeners posted from worker threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private boolean mSetupDone;
	private boolean mDisposed;
	private boolean mSubscriptionsSupported;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * Purchase-in-flight state: launchPurchaseFlow writes these fields, and handleActivityResult
	 * reads them once.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Holding the application context rather than ctx ties the service binding made in
		// startSetup to the application, not to the activity that built the helper.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds the Play Store's billing service and checks that it supports API version 3 for
	 * in-app products. Without a Play Store on the device, billing is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is dropped, and the listener is never
				// called.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = mContext.getPackageName();
				try {
					// In-app support is required for setup to succeed; a non-OK code here ends
					// setup with that code.
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					// Subscription support is optional and only recorded; setup still succeeds
					// without it.
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					// mSetupDone turns true only after both checks, and the success result below
					// is reached only after it.
					mSetupDone = true;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// With no matching service the bind is not even attempted; in that case, or when
		// bindService fails, the listener is called synchronously from inside startSetup.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		mSetupDone = false;
		// Unbinds only once the connection has delivered a service.
		if (mServiceConn != null && mService != null) {
			mContext.unbindService(mServiceConn);
		}
		// IsServiceValid and onServiceConnected check this flag, so no call succeeds after
		// dispose, even if setup is rerun.
		mDisposed = true;
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	public boolean IsServiceValid() {
		// onServiceDisconnected nulls mService, so calls made after a disconnect fail with
		// BILLING_RESPONSE_RESULT_ERROR.
		return mSetupDone && !mDisposed && mService != null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
	}

	/**
	 * Launches the Play Store's buy screen; its result comes back through handleActivityResult
	 * with the same request code.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Early failures are reported to the listener synchronously with a null purchase, and no
		// flow state is stored.
		if (!IsServiceValid()) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing service is not set up."), null);
			return;
		}
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
			return;
		}
		try {
			// Passes an empty developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, "");
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so the result can be matched; the result only
			// arrives if act forwards its onActivityResult here.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener stops a later result with the same request code from being
			// taken as this failed flow.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the buy screen's result. Returns false for a request code this helper did not launch.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or a code whose flow has already been answered, returns false so
		// the caller can handle the result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so each launched flow is reported exactly once.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// Without a RESPONSE_CODE extra, the response counts as OK.
		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Example: RESULT_OK with response 7 (already owned) takes the second branch and reports
		// code 7; RESULT_CANCELED reports -1005 whatever the response code is.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// The data is parsed before verification, so a verification failure can name the
				// sku and still pass the purchase along.
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				// Here the listener gets a non-null purchase with a failure result, so callers
				// must check the result, not just the purchase.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * The owned in-app products whose signature verifies, and, when asked, the details of those
	 * and of moreSkus.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// The public form only ever queries in-app products.
		return queryInventory(ITEM_TYPE_INAPP, querySkuDetails, moreSkus);
	}

	private Inventory queryInventory(String itemType, boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// Unlike the launch methods, the query reports failure by throwing, with the IabResult
		// inside the exception.
		if (!IsServiceValid())
			throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing service is not set up."));
		try {
			Inventory inv = new Inventory();
			int response = queryPurchases(inv, itemType);
			// Details are only fetched when the purchase query succeeded.
			if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
				response = querySkuDetails(itemType, inv, moreSkus);
			if (response != BILLING_RESPONSE_RESULT_OK)
				throw new IabException(new IabResult(response, "Error refreshing inventory (querying " + itemType + ")."));
			return inv;
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory."));
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(ITEM_TYPE_INAPP, querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(ITEM_TYPE_INAPP, querySkuDetails, moreSkus, listener);
	}

	/** The owned subscriptions whose signature verifies. */
	public void querySubscriptionAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(ITEM_TYPE_SUBS, false, null, listener);
	}

	private void queryInventoryAsync(final String itemType, final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Each call starts its own thread, because the service calls block and must not run on the
		// UI thread.
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(itemType, querySkuDetails, moreSkus);
				} catch (IabException e) {
					// On failure the exception's result replaces the success result, and inv stays
					// null.
					result = e.result;
				}
				// Final copies, because the posted Runnable can only capture final locals.
				final IabResult result_ = result;
				final Inventory inv_ = inv;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result_, inv_);
					}
				});
			}
		}, "IabHelper inventory").start();
	}

	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> consumed, List<IabResult> results) {
				// get(0) is safe because the list passed in always holds exactly this one
				// purchase.
				listener.onConsumeFinished(consumed.get(0), results.get(0));
			}
		});
	}

	/** Consumes each purchase in turn; results line up with purchases by index. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// Purchases are consumed one after another on a single thread, and a failure does not stop
		// the rest; each purchase gets its own result.
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}, "IabHelper consume").start();
	}

	private IabResult consume(Purchase purchase) {
		if (!IsServiceValid())
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing service is not set up.");
		// Only in-app items can be consumed; a subscription gets -1010 without any service call.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType()))
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		String token = purchase.getToken();
		// SimplifiedPurchase and parsed purchases can both lack a token; in that case the result
		// is -1007 and no call is made.
		if (TextUtils.isEmpty(token))
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error consuming sku " + purchase.getSku());
			logDebug("Successfully consumed sku: " + purchase.getSku());
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	/** Adds the verified purchases of one type, page by page through the continuation tokens. */
	private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
		// A null token asks for the first page; each later page is asked for with the previous
		// page's token.
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return response;
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Purchases already added from earlier pages stay in inv, but the non-OK code makes
			// queryInventory throw, so the caller never gets inv.
			if (purchaseDataList == null || signatureList == null)
				return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				// Data and signature lists are paired by index; an entry that fails verification
				// is logged and left out, and the query still succeeds.
				if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchaseDataList.get(i));
				}
			}
			// The loop ends when the page has no continuation token or an empty one.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Adds the details of the owned skus and moreSkus, asking for at most 20 at a time. */
	private int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned skus come first, then any moreSkus not already listed, so each sku is asked for
		// once.
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus)
				if (!skuList.contains(sku))
					skuList.add(sku);
		}
		// Example: 45 skus make three requests, with skus 0–19, 20–39 and 40–44; Math.min cuts the
		// last batch at 45.
		for (int start = 0; start < skuList.size(); start += 20) {
			Bundle querySkus = new Bundle();
			// The subList is copied into a new ArrayList because putStringArrayList takes an
			// ArrayList.
			querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList.subList(start, Math.min(start + 20, skuList.size()))));
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
			int response = getResponseCodeFromBundle(skuDetails);
			// A failed batch stops the loop; details from earlier batches stay in inv, but the
			// caller throws.
			if (response != BILLING_RESPONSE_RESULT_OK)
				return response;
			ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
			if (details == null)
				return IABHELPER_BAD_RESPONSE;
			for (String json : details)
				inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** A missing code means OK, as the Play Store leaves it out on success. */
	private static int getResponseCodeFromBundle(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		// The code may arrive as an Integer or a Long; any other type counts as a bad response.
		if (o instanceof Integer)
			return (Integer) o;
		if (o instanceof Long)
			return (int) (long) (Long) o;
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * True only when signature is the SHA1withRSA signature of signedData by the key whose X.509
	 * form base64PublicKey holds.
	 */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// An empty key, data string or signature never verifies.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature is checked over the purchase JSON string exactly as the store sent it,
			// so it must not be reformatted before this call.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Signature verification failed: " + e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Base64 decoding failed.");
		}
		// Key, algorithm and base64 errors are logged and end in false, never in an exception to
		// the caller.
		return false;
	}
}
