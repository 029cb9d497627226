package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase (not served by any registry): the app only passes
 * purchases on, so it has no members; only a test makes one.
 */
public class Purchase
{
}
