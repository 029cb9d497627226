package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's result (not served by any registry): the stand-in only ever
 * answers OK, so the result carries nothing else.
 */
public class BillingResult
{
	@Override
	public String toString()
	{
		return "Response Code: OK";
	}
}
