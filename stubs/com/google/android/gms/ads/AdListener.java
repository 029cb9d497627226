package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served by any registry): every event is ignored
 * unless overridden.
 */
public abstract class AdListener
{
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int iErrorCode) {}

	public void onAdOpened() {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}
}
