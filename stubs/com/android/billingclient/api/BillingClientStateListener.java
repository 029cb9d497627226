package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of the billing setup (not served by any registry).
 */
public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult billingResult);
	void onBillingServiceDisconnected();
}
