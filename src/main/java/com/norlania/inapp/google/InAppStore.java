/*
 * Wraps an IabHelper billing session in a lazily created singleton whose static entry points
 * native code calls, and reports every outcome back through native callbacks. Setup starts once a
 * public key is known and, on success, stores the helper and enables mCallQueue. Each request is
 * queued as a runnable that runs on the UI thread, and the next one starts only when a completion
 * listener calls callNext. So any path that finishes a request must advance the queue, or later
 * requests never run. A receiver for purchase-update broadcasts is registered while the activity
 * is resumed and triggers a pending-purchase check.
 */
package com.norlania.inapp.google;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityCycleListener;
import com.Nornetia.Android.ClawActivityListener;
import com.norlania.inapp.google.util.IabBroadcastReceiver;
import com.norlania.inapp.google.util.IabHelper;
import com.norlania.inapp.google.util.IabResult;
import com.norlania.inapp.google.util.Inventory;
import com.norlania.inapp.google.util.Purchase;
import com.norlania.inapp.google.util.SimplifiedPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class InAppStore implements ClawActivityListener, ClawActivityCycleListener,
		                           IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * Stays false until helper setup reports success; IsAvailable reads it, and every public entry
	 * point except CheckBillingSupport checks IsAvailable before doing anything.
	 */
	public boolean mIsInAppBillingSupported = false;

    /**
     * Set only after setup succeeds, and cleared by onDestroy; queued runnables and listeners
     * dereference it.
     */
    private IabHelper mHelper = null;
    /**
     * Fallback sku that the purchase and consume listeners use when the helper gives them a null
     * purchase.
     */
    private String mPurchaseSku = null;
    private String mPurchaseSubscriptionSku = null;
    /**
     * Starts disabled, so requests made before setup succeeds pile up and run in order once
     * setEnabled(true) is called.
     */
    RunOnUiThreadQueue mCallQueue = new RunOnUiThreadQueue();
    /**
     * Set when a pending-purchase query found the service not yet valid, so setup completion can
     * issue the query again.
     */
    private boolean mQueryInventoryRequested = false;
	private IabBroadcastReceiver mPromoReceiver = new IabBroadcastReceiver(this);
	/**
	 * Guards against registering or unregistering the receiver twice, since onCreate and
	 * onActivityResume both register and onActivityPause and onDestroy both unregister.
	 */
	private volatile boolean mPromoReceiverRegistered = false;
	/**
	 * Kept so that an instance created again by getInstance after release can redo setup in
	 * onCreate with the same key.
	 */
	private static String sPublicKey;

	/**
	 * Called when the purchase-update broadcast arrives; it queues a pending-purchase query so
	 * that purchases made outside the app are reported.
	 */
	@Override
	public void receivedBroadcast() {
		if (IsAvailable()) {
			CheckPendingTransactionsImpl();
        }
	}

	/**
	 * Purchase flows are launched with request code 10001, and their results return here to be
	 * handed to the helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreate() {
	}

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityResume() {
		registerPromoReceiver();
    }

    @Override
    public void onActivityPause() {
		unregisterPromoReceiver();
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityRestart() {
    }

    /**
     * Setup starts here only if CheckBillingSupport has already stored a key; otherwise it waits
     * for that call.
     */
    protected void onCreate() {
    	if (sPublicKey != null)
    		CheckBillingSupportImpl(sPublicKey);
		registerPromoReceiver();
    }
    
    /**
     * Disposes and drops the helper before unregistering the receiver, so later queued runnables
     * find mHelper null.
     */
    protected void onDestroy() {
    	if (mHelper != null)
    		mHelper.dispose();
    	mHelper = null;
		unregisterPromoReceiver();
    }

	protected void registerPromoReceiver() {
		if (!mPromoReceiverRegistered) {
			try {
				// Matches the Play Store's purchases-updated broadcast, which covers purchases
				// made outside the app.
				IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				ClawActivityCommon.mActivity.registerReceiver(mPromoReceiver, promoFilter);
				// The flag is set only after registration succeeds; on IllegalArgumentException it
				// stays false, so a later resume retries.
				mPromoReceiverRegistered = true;
			} catch (IllegalArgumentException e) {
				Log.e("InAppStore", "Promo receiver exception: " + e.toString());
			}
		}
	}

	protected void unregisterPromoReceiver() {
		if (mPromoReceiverRegistered) {
			try {
				ClawActivityCommon.mActivity.unregisterReceiver(mPromoReceiver);
				mPromoReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				Log.e("InAppStore", "Promo receiver exception: " + e.toString());
			}
		}
	}

    private static InAppStore s_instance;
    /**
     * First use creates the instance, runs onCreate and subscribes it to result and lifecycle
     * callbacks.
     */
    public static InAppStore getInstance() {
    	if (s_instance == null) {
	    	s_instance = new InAppStore();
    		s_instance.onCreate();
	    	ClawActivityCommon.AddListener(s_instance);
	    	ClawActivityCommon.AddCycleListener(s_instance);
    	}
    	return s_instance;
    }
    
    /**
     * After this, IsAvailable returns false until an instance is created and its setup succeeds
     * again.
     */
    public static void release() {
    	if (s_instance != null) {
			s_instance.onDestroy();
	    	ClawActivityCommon.RemoveListener(s_instance);
	    	ClawActivityCommon.RemoveCycleListener(s_instance);
	    	s_instance = null;
    	}
    }
    
    public static void initBilling() {
        getInstance();
    }

    /**
     * Checks s_instance directly so that asking for availability never creates the singleton.
     */
    public static boolean IsAvailable() {
    	if(s_instance != null)
    		return getInstance().mIsInAppBillingSupported;
    	return false;
    }

	/**
	 * The key is stored before getInstance so that a newly created instance can use it in
	 * onCreate.
	 */
	public static void CheckBillingSupport(String publicKey) {
		sPublicKey = publicKey;
		if(!IsAvailable()) {
			getInstance().CheckBillingSupportImpl(publicKey);
		}
	}
	
	public static void CheckPendingTransactions() {
		if (IsAvailable()) {
			getInstance().CheckPendingTransactionsImpl();
        }
	}

	/**
	 * Queued so the query waits for earlier requests and runs on the UI thread;
	 * mPendingPurchasesListener advances the queue.
	 */
	private void CheckPendingTransactionsImpl() {
        if (mHelper != null) {
            mCallQueue.enqueue(new Runnable() {
				@Override
				public void run() {
		        	// If the service connection is not ready, the flag lets onIabSetupFinished
		        	// queue this query again after setup.
		        	if (mHelper.IsServiceValid()) {
		        		mQueryInventoryRequested = false;
		        		mHelper.queryInventoryAsync(false, mPendingPurchasesListener);
		        	} else {
		        		mQueryInventoryRequested = true;
		        	}
					
				}
            });
        }
	}

    /**
     * Builds a new helper each time; it replaces mHelper only if setup succeeds, so a failed setup
     * leaves the previous state in place.
     */
    private void CheckBillingSupportImpl(String publicKey) {
        final IabHelper helper = new IabHelper(ClawActivityCommon.mActivity, publicKey);

        helper.enableDebugLogging(false);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            // Native code learns the outcome of every setup attempt, whether it succeeded or
            // failed.
            mIsInAppBillingSupported = result.isSuccess();
        	nativeOnPurchaseSupport(mIsInAppBillingSupported);
        	if (mIsInAppBillingSupported) {
        		mHelper = helper;
        		// The re-queued query goes into the still-disabled queue and starts when
        		// setEnabled(true) runs the head of the queue below.
        		if (mQueryInventoryRequested) {
        			mQueryInventoryRequested = false;
        			CheckPendingTransactionsImpl();
        		}
                // Enabling last means every request queued so far, including the one just added,
                // starts only after mHelper has been assigned.
                mCallQueue.setEnabled(true);
        	}
        }
        });        
    }
    
	public static void CheckSubscription(String skuId) {
		if (IsAvailable()) {
			getInstance().CheckSubscriptionImpl(skuId);
        }
	}
	
	/**
	 * Reports whether the subscription sku is owned, with its token, or null when it is not; on a
	 * failed query nothing is reported and the queue simply advances.
	 */
	private void CheckSubscriptionImpl(final String skuId) {
        if (mHelper != null) {
            mCallQueue.enqueue(new Runnable() {
				@Override
				public void run() {
					IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							// Is it a failure?
							if (result.isFailure()) {
								mCallQueue.callNext();
								return;
							}
							
							Purchase purchase = inventory.getPurchase(skuId);
							String token = (purchase == null ? null : purchase.getToken());
							nativeOnSubscriptionStatus(skuId, purchase != null, token);
							mCallQueue.callNext();
						}
					};
					
					
					mHelper.querySubscriptionAsync(mGotInventoryListener);
				}
            });
        }
	}

	public static void PurchaseProduct(String productId, int amount) {
		if (IsAvailable()) {
			getInstance().PurchaseProductImpl(productId, amount);
        }
	}

	/**
	 * The product id is stored before the runnable is queued, and the runnable reads the field
	 * when the flow is launched; the amount is not passed on, and the listeners report an amount
	 * of 1.
	 */
	private void PurchaseProductImpl(String productId, int amount) {
        mPurchaseSku = productId;
        mCallQueue.enqueue(new Runnable() {
			@Override
			public void run() {
				// The outcome arrives in mPurchaseFinishedListener after onActivityResult forwards
				// the result to the helper.
				mHelper.launchPurchaseFlow(ClawActivityCommon.mActivity, mPurchaseSku, 10001, mPurchaseFinishedListener);
			}
        });
	}
	
	public static void PurchaseSubscription(String skuId) {
		if (IsAvailable()) {
			getInstance().PurchaseSubscriptionImpl(skuId);
        }
	}
	
	/**
	 * Queries owned subscriptions first, so an owned sku is reported as already owned without
	 * starting a new purchase.
	 */
	private void PurchaseSubscriptionImpl(final String skuId) {
        if (mHelper != null) {
            mCallQueue.enqueue(new Runnable() {
				@Override
				public void run() {
					IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							// List of owned purchases
							Purchase purchase = (inventory == null ? null : inventory.getPurchase(skuId));
							String token = (purchase == null ? null : purchase.getToken());
							if (purchase != null) { // Already bought, so just restore the subscription
								nativeOnSubscriptionAlreadyOwned(purchase.getSku(), token);
								mCallQueue.callNext();
							} else {
								// Launch purchase flow for subscription.
							    mPurchaseSubscriptionSku = skuId;
					            // Here the queue is not advanced; mSubscriptionFinishedListener
					            // calls callNext when the flow ends.
					            mHelper.launchSubscriptionPurchaseFlow(ClawActivityCommon.mActivity, mPurchaseSubscriptionSku, 10001, mSubscriptionFinishedListener);
							}
						}
					};
					
					mHelper.querySubscriptionAsync(mGotInventoryListener);
				}
            });
        }
	}
	
	public static void RestorePurchases() {
		if (IsAvailable()) {
			getInstance().restorePurchases();
        }
	}

	/**
	 * Restores through mGotInventoryListener, which handles consumable and non-consumable
	 * purchases differently.
	 */
	private void restorePurchases() {
        if (mHelper != null) {
            mCallQueue.enqueue(new Runnable() {
				@Override
				public void run() {
			        mHelper.queryInventoryAsync(false, mGotInventoryListener);
				}
            });
        }
	}
    
	public static void QueryProducts(String[] products) {
		if (IsAvailable()) {
			getInstance().queryProducts(products);
        }
	}
	
	/**
	 * Reports product details as a Begin, one Entry per sku, then End sequence, so native code can
	 * collect a list between the two markers.
	 */
	private void queryProducts(final String[] products) {
		final IabHelper.QueryInventoryFinishedListener productRequestListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
			{
				// On failure native code still receives Begin followed directly by End, which it
				// sees as an empty product list.
				if (result.isFailure()) {
					nativeOnQueriedProductsBegin();
					nativeOnQueriedProductsEnd();
					mCallQueue.callNext();
					return;
				}

				nativeOnQueriedProductsBegin();
				for (String sku : inventory.getAllSkus()) {
					String price = inventory.getSkuDetails(sku).getPrice();
					// The last argument is the price in micro-units, as billing reports it; for
					// example a price of 0.99 arrives as 990000.
					nativeOnQueriedProductsEntry(
						sku, 
						inventory.getSkuDetails(sku).getTitle(), 
						inventory.getSkuDetails(sku).getDescription(), 
						price, 
						inventory.getSkuDetails(sku).getPriceCurrencyCode(),
						inventory.getSkuDetails(sku).getPriceAmountMicros()
						);
				}
				nativeOnQueriedProductsEnd();
				mCallQueue.callNext();
			}
		};

		
        mCallQueue.enqueue(new Runnable() {
			@Override
			public void run() {
		    	// The true argument requests sku details for the listed products in addition to
		    	// owned purchases.
		    	mHelper.queryInventoryAsync(true, Arrays.asList(products), productRequestListener);
			}
        });
    }
    
    public static void ConsumeProduct(String productId, String token) {
		if (IsAvailable()) {
			getInstance().consumeProduct(productId, token);
        }
    }

	private void consumeProduct(final String productId, final String token) {
        mCallQueue.enqueue(new Runnable() {
			@Override
			public void run() {
		    	// Builds a minimal in-app purchase from the id and token, so a purchase known only
		    	// to native code can be consumed; the result goes to mConsumeFinishedListener.
		    	mHelper.consumeAsync(new SimplifiedPurchase("inapp", productId, token), mConsumeFinishedListener);
			}
        });
    }

    private static native void nativeOnQueriedProductsBegin();

    private static native void nativeOnQueriedProductsEntry(String sku,
    													   	String title,
    													   	String description,
    													   	String priceString, 
															String isoCode,
    													   	long priceValue);

    private static native void nativeOnQueriedProductsEnd();

    private static native void nativeOnPurchasePending(String sku, int amount, String token);
    private static native void nativeOnPurchaseSupport(boolean available);
    private static native void nativeOnPurchaseRestore(String sku, int amount, String token);
    private static native void nativeOnPurchaseComplete(String sku, int amount, String token);
    private static native void nativeOnPurchaseCancel(String sku, int amount);
    private static native void nativeOnPurchaseFail(String sku, int amount);
    private static native void nativeOnPurchaseRefund(String sku, int amount);
    
    private static native void nativeOnSubscriptionStatus(String sku, boolean bought, String token);
    private static native void nativeOnSubscriptionFail(String sku);
    private static native void nativeOnSubscriptionCancel(String sku);
    private static native void nativeOnSubscriptionBought(String sku, String token);
    private static native void nativeOnSubscriptionAlreadyOwned(String sku, String token);

    /**
     * Native code decides per sku whether a purchase is kept (non-consumable) or consumed after
     * purchase or restore.
     */
    private static native boolean nativeIsNonConsumable(String sku);

    /**
     * Serial queue whose head stays in the list while it runs; it is removed only by callNext,
     * which then starts the next runnable.
     */
    private class RunOnUiThreadQueue {
        private LinkedList<Runnable> mQueue = new LinkedList<Runnable>();
        private boolean mEnabled = false;
        public RunOnUiThreadQueue() {
        }

        public void setEnabled(boolean enabled) {
            if (enabled != mEnabled) {
                mEnabled = enabled;
                if (mEnabled) {
                    // Starts the head only; the rest follow one by one as completion listeners
                    // call callNext.
                    call(mQueue.peek());
                }
            }
        }

        public void callNext() {
            if (mEnabled) {
                // Removes the runnable that just finished before starting the next; while disabled
                // this does nothing.
                mQueue.poll();
                call(mQueue.peek());
            }
        }

        public void enqueue(Runnable runnable) {
            mQueue.offer(runnable);
            // A size of 1 after the offer means nothing was running, so the new runnable starts at
            // once; otherwise it waits behind the current head.
            if (mEnabled && mQueue.size() == 1) {
                call(mQueue.peek());
            }
        }
        
        /**
         * A null runnable means the queue is empty, so nothing is posted.
         */
        private void call(final Runnable runnable) {
            if (runnable != null) {
                ClawActivityCommon.mActivity.runOnUiThread(runnable); 
            }
        }
    }
    
    /**
     * Handles restore results: non-consumables are reported restored at once, while consumables
     * are first consumed and then reported by mConsumeInitialFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // Is it a failure?
            if (result.isFailure()) {
            	mCallQueue.callNext();
            	return;
            }
            
            if (inventory.getAllPurchases().size() > 0) {
                List<Purchase> consumePurchaseList = new ArrayList<Purchase>();
                for (Purchase purchase : inventory.getAllPurchases()) {
                    boolean validBatch = true;
                    // A consumable found in the inventory is collected for consumption rather than
                    // reported directly.
                    if (!nativeIsNonConsumable(purchase.getSku())) {
                        consumePurchaseList.add(purchase);
                        validBatch = false;
                    } else {
                        nativeOnPurchaseRestore(purchase.getSku(), 1, purchase.getToken());
                    }
                    if (validBatch) {
                        mCallQueue.callNext();
                    }
                }
                // With a batch to consume, mConsumeInitialFinishedListener advances the queue when
                // consumption ends.
                if (consumePurchaseList.size() > 0) {
                    mHelper.consumeAsync(consumePurchaseList, mConsumeInitialFinishedListener);
                }
            } else {
                mCallQueue.callNext();
            }            
      }
  };
  
  /**
   * Reports consumable purchases that are still owned as pending, with their tokens, so native
   * code can grant them and later consume them.
   */
  IabHelper.QueryInventoryFinishedListener mPendingPurchasesListener = new IabHelper.QueryInventoryFinishedListener()
  {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inventory)
      {
          // Is it a failure?
          if (result.isFailure()) {
          	mCallQueue.callNext();
          	return;
          }
          
          // Non-consumables are not reported here; those are reported through restore instead.
          for (Purchase purchase : inventory.getAllPurchases()) {
        	  // Only consumable purchases are reported as pending
              if (!nativeIsNonConsumable(purchase.getSku())) {
            	  nativeOnPurchasePending(purchase.getSku(), 1, purchase.getToken());
              }
          }
          mCallQueue.callNext();
    }
  };

  /**
   * Purchases and results are matched by index; only successful consumes are reported restored,
   * and the queue advances once for the whole batch.
   */
  IabHelper.OnConsumeMultiFinishedListener mConsumeInitialFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
  {
	  @Override
      public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) 
      {
          for (int i=0;i<purchases.size();i++) {
              if (results.get(i).isSuccess()) {
                  nativeOnPurchaseRestore(purchases.get(i).getSku(), 1, purchases.get(i).getToken());
              }
          }
          mCallQueue.callNext();
      }
  };

  /**
   * Shared end point for a single purchase: it maps the result to complete, cancel, restore or
   * fail, then advances the queue.
   */
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
      @Override
      public void onConsumeFinished(Purchase purchase, IabResult result) 
      {
          // With a null purchase the sku falls back to mPurchaseSku and the token to null.
          String sku = (purchase != null) ? purchase.getSku() : mPurchaseSku;
          String token = (purchase != null) ? purchase.getToken() : null;

          if (result.isSuccess()) {
              nativeOnPurchaseComplete(sku, 1, token);
          } else {
              // Both the store's user-canceled code and the helper's own cancel code count as a
              // cancel.
              if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED ||
            		  result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                  nativeOnPurchaseCancel(sku, 1);
              } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                  nativeOnPurchaseRestore(sku, 1, token);
              } else {
                  nativeOnPurchaseFail(sku, 1);
              }
          }
          mCallQueue.callNext();
      }
  };
  
  /**
   * Ends a product purchase; paths that hand off to mConsumeFinishedListener let it advance the
   * queue, and the others advance the queue here.
   */
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
      @Override
      public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
          Log.d("InAppStore", "Purchase finished: " + result + ", purchase: " + purchase);

          // The sku is taken from the purchase when present, otherwise from the stored
          // mPurchaseSku, so cancel and fail reports still name a product.
          String sku = (purchase != null) ? purchase.getSku() : mPurchaseSku;
          
          if (result.isSuccess()) {
              // A consumable is consumed before completion is reported, and the consume result
              // decides the final callback.
              if (!nativeIsNonConsumable(purchase.getSku())) {
                  mHelper.consumeAsync(purchase, mConsumeFinishedListener);
              } else {
            	  // For a non-consumable the successful result is passed straight through, which
            	  // reports the purchase complete without consuming it.
            	  mConsumeFinishedListener.onConsumeFinished(purchase, result);
              }
          } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
              try {
                  // This query runs synchronously to find the purchase that the store says is
                  // already owned.
                  final Purchase ownedPurchase = mHelper.queryInventory(false, null).getPurchase(sku);
                  if (ownedPurchase != null) {
                      if (!nativeIsNonConsumable(ownedPurchase.getSku())) {
                    	  // The consume is posted to the UI thread; its result is then reported
                    	  // through mConsumeFinishedListener.
                    	  ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
                              @Override
							public void run() {
                            	  mHelper.consumeAsync(ownedPurchase, mConsumeFinishedListener);
							}
                    	  });
                      } else {
                		  // The result still carries the already-owned code, so
                		  // mConsumeFinishedListener reports a restore rather than a completion.
                		  mConsumeFinishedListener.onConsumeFinished(ownedPurchase, result);
                      }
                  } else {
                      // A missing owned purchase is turned into an exception so that the catch
                      // below reports a failure and advances the queue.
                      throw new Exception("Could not obtain purchase for sku: " + sku + " from inventory!");
                  }
              } catch (Exception e) {
                  nativeOnPurchaseFail(sku, 1);
                  mCallQueue.callNext();
              }
           } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED ||
        		   	  result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
              nativeOnPurchaseCancel(sku, 1);
              mCallQueue.callNext();
          } else {
              nativeOnPurchaseFail(sku, 1);
              mCallQueue.callNext();
          }
      }
  };

  /**
   * Ends a subscription purchase; every outcome is reported, and the queue advances once at the
   * end.
   */
  IabHelper.OnIabPurchaseFinishedListener mSubscriptionFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
      @Override
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
          Log.d("InAppStore", "Subscription purchase finished: " + result + ", purchase: " + purchase);

          // Falls back to mPurchaseSubscriptionSku when the flow returns no purchase; the token is
          // then null.
          String sku = (purchase != null) ? purchase.getSku() : mPurchaseSubscriptionSku;
          String token = (purchase == null ? null : purchase.getToken());
          
          // Success reports the bought subscription, already-owned reports it as owned, and a
          // cancel by the user or the helper reports a cancel; any other code reports a failure.
          if (result.isSuccess()) {
        	  nativeOnSubscriptionBought(sku, token);
          } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
        	  nativeOnSubscriptionAlreadyOwned(sku, token);
           } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED ||
        		   	  result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
        	  nativeOnSubscriptionCancel(sku);
          } else {
        	  nativeOnSubscriptionFail(sku);
          }
          mCallQueue.callNext();
      }
  };
}
