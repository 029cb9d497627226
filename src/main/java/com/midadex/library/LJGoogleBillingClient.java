/*
 * Wraps a Play Billing client and passes setup, product-details and purchase-update results to
 * native callbacks. connect starts the connection only when the client is not ready, and a
 * disconnect is only logged. Purchases can be collected in a synchronized list through
 * synchronizedAddAll.
 */
package com.midadex.library;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class LJGoogleBillingClient implements ProductDetailsResponseListener, PurchasesUpdatedListener {

	public LJGoogleBillingClient(Context _context) {
		context = _context;
		// This object is registered as the purchase listener, so every purchase update arrives in
		// onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(context)
				.setListener(this)
				.enablePendingPurchases()
				.build();
	}

	private Context context;
	public BillingClient billingClient;

	public HashMap<String, ProductDetails> skuDetails = new HashMap<>();
	/**
	 * A synchronized list makes single calls atomic; bulk adds and iteration have to hold the
	 * list's own lock.
	 */
	public List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>()); //storage for purchases

	public MutableLiveData<List<Purchase>> inAppPurchases = new MutableLiveData<>();
	public MutableLiveData<List<Purchase>> subPurchases = new MutableLiveData<>();

	/**
	 * Calling this again while a connection is still being set up can start a second attempt,
	 * because isReady is still false.
	 */
	public void connect() {
		if (!billingClient.isReady()) {
			Log.d("NCH", "BillingClient starting connection...");
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					nativeOnBillingSetupFinished(billingResult);
				}
				@Override
				public void onBillingServiceDisconnected() {
					// No reconnect is tried here; a later connect() call starts one.
					Log.d("NCH", "BillingClient service disconnected.");
				}
			});
		}
	}

	public native void nativeOnBillingSetupFinished(BillingResult billingResult);
	public native void nativeOnSkuDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetails);
	public native void nativeOnPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

	@Override
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> _skuDetails) {
		nativeOnSkuDetailsResponse(billingResult, _skuDetails);
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> _purchases) {
		nativeOnPurchasesUpdated(billingResult, _purchases);
	}

	public void synchronizedAddAll(List<Purchase> _purchases) {
		// Locks on the list itself, the same monitor its synchronized wrapper uses, so no other
		// locked access can interleave with the add.
		synchronized (purchases) {
			purchases.addAll(_purchases);
		}
	}
}
