/*
 * Receives USB permission broadcasts and passes each matching intent to native code together with
 * the port handle given at construction.
 */
package com.midadex.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class LJUsbBroadcastReceiver extends BroadcastReceiver
{
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private long lUsbPort = 0;
	
	public LJUsbBroadcastReceiver(long _lUsbPort)
	{
		lUsbPort = _lUsbPort;
	}
	
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		if(_intent.getAction().equals(ACTION_USB_PERMISSION))
		{
			// The handler uses the looper of the thread running onReceive, so the native call runs
			// after onReceive returns.
			new Handler().post( new Runnable()
			{
				@Override
				public void run()
				{
					nativeOnUsbBroadcastReceive(lUsbPort, _intent);
				}
			} );
		} 
	}
	
	public native void nativeOnUsbBroadcastReceive(long lUsbPort, Intent intent);
}
