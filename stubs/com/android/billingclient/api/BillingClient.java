package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play Billing's client (not served by any registry): answers unpaid. Setup
 * finishes OK on the main looper and nothing is ever bought; only a test's own call to
 * deliverPurchases hands purchases to the app.
 */
public class BillingClient
{
	/**
	 * Listener of the client built last, the one deliverPurchases reaches.
	 */
	private static PurchasesUpdatedListener purchasesListener;

	private boolean bReady = false;

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public boolean isReady()
	{
		return bReady;
	}

	public void startConnection(final BillingClientStateListener stateListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				bReady = true;
				stateListener.onBillingSetupFinished(new BillingResult());
			}
		});
	}

	/**
	 * Test hook: hands the purchases, with an OK result, to the listener of the client built last.
	 */
	public static void deliverPurchases(List<Purchase> purchases)
	{
		purchasesListener.onPurchasesUpdated(new BillingResult(), purchases);
	}

	public static class Builder
	{
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener _listener)
		{
			listener = _listener;
			return this;
		}

		/**
		 * Does nothing here, while the real builder's build refuses a client made without this
		 * call.
		 */
		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			purchasesListener = listener;
			return new BillingClient();
		}
	}
}
