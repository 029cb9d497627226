/*
 * Forwards each interstitial ad event to a native method that takes no arguments. There is no
 * handle, so native code cannot tell instances apart, and the error code of a failed load is
 * dropped.
 */
package com.midadex.library;

import com.google.android.gms.ads.AdListener;

public class LJNativeInterstitialAdListener extends AdListener 
{
    @Override
    public void onAdLoaded()
    {
        nativeOnReceiveAd();
    }

    @Override
    public void onAdFailedToLoad( int iErrorCode )
    {
        nativeOnFailedToReceiveAd();
    }

    @Override
    public void onAdOpened()
    {
        nativeOnPresentScreen();
    }

    @Override
    public void onAdClosed()
    {
        nativeOnDismissScreen();
    }

    @Override
    public void onAdLeftApplication()
    {
        nativeOnLeaveApplication();
    }

    public native void nativeOnReceiveAd();
    public native void nativeOnFailedToReceiveAd();
    public native void nativeOnPresentScreen();
    public native void nativeOnDismissScreen();
    public native void nativeOnLeaveApplication();
}
