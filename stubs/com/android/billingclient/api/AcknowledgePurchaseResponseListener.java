package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of purchase acknowledgements (not served by any registry).
 */
public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
