/*
 * Handler that passes the long given to its constructor to nativeHandleMessage for every message
 * it handles; after Destroy, 0 is passed instead.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Message;

public class LJThreadQueuedNotifyHandler extends Handler
{
	public LJThreadQueuedNotifyHandler(long _pThreadQueuedNotify)
	{
		jlThreadQueuedNotify = _pThreadQueuedNotify;
	}

	public void Destroy()
	{
		jlThreadQueuedNotify = 0;
	}
		
	@Override 
	public void handleMessage(Message msg)
	{
		nativeHandleMessage(jlThreadQueuedNotify);
	}
	
	public native void nativeHandleMessage(long pThreadQueuedNotify);
	
	private long jlThreadQueuedNotify;
}
