/*
 * Forwards banner AdListener events to native code, tagged with the handle given at construction.
 * The handle is never changed afterwards, and when it is zero every callback returns before
 * calling native code. Load success and failure are logged first, and the failure error code
 * appears only in the log, never in the native call.
 */
package com.midadex.library;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class LJNativeAdListener extends AdListener 
{
	private long pAdControl;

	public LJNativeAdListener( long _pAdControl )
	{
		pAdControl = _pAdControl;
	}

	@Override
	public void onAdLoaded()
	{
		Log.d( "NCH", " onAdLoaded " + pAdControl );

		if ( pAdControl == 0 )
			return;

		nativeOnReceiveAd( pAdControl );
	}

	@Override
	public void onAdFailedToLoad( int iErrorCode )
	{
		Log.d( "NCH", " onAdFailedToLoad " + pAdControl + " " + iErrorCode );

		if ( pAdControl == 0 )
			return;

		nativeOnFailedToReceiveAd( pAdControl );
	}

	@Override
	public void onAdOpened()
	{
		if ( pAdControl == 0 )
			return;

		nativeOnPresentScreen( pAdControl );
	}

	@Override
	public void onAdClosed()
	{
		if ( pAdControl == 0 )
			return;

		nativeOnDismissScreen( pAdControl );
	}

	@Override
	public void onAdLeftApplication()
	{
		if ( pAdControl == 0 )
			return;

		nativeOnLeaveApplication( pAdControl );
	}

	public native void nativeOnReceiveAd( long pAdControl );
	public native void nativeOnFailedToReceiveAd( long pAdControl );
	public native void nativeOnPresentScreen( long pAdControl );
	public native void nativeOnDismissScreen( long pAdControl );
	public native void nativeOnLeaveApplication( long pAdControl );
}
