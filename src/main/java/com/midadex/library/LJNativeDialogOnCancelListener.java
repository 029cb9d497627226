/*
 * Reports a dialog cancel to native code with the window handle. After Destroy zeroes the handle,
 * cancels are ignored.
 */
package com.midadex.library;

import android.content.DialogInterface;

public class LJNativeDialogOnCancelListener
implements DialogInterface.OnCancelListener
{
	private long pWindow;

	public LJNativeDialogOnCancelListener( long _pWindow )
	{
		pWindow = _pWindow;
	}

	public void Destroy()
	{
		pWindow = 0;
	}

	@Override
	public void onCancel( DialogInterface dialog )
	{
		if ( pWindow != 0 )
			nativeOnCancel( dialog, pWindow );
	}

	public native void nativeOnCancel( DialogInterface dialog, long pWindow );
}
