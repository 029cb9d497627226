package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's product details (not served by any registry): the app only
 * passes them on, so it has no members.
 */
public class ProductDetails
{
}
