/*
 * Handler, built with the no-argument constructor and so tied to the creating thread's looper,
 * that passes each Message and the notify handle to native code. After Destroy, messages still
 * arrive, carrying a zero handle.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Message;

public class LJQueuedNotifyDataHandler extends Handler
{
	private long jlThreadQueuedNotify;

	public native void nativeHandleMessage(long lThreadQueuedNotify, Object message);

	public LJQueuedNotifyDataHandler(long _jlThreadQueuedNotify)
	{
		jlThreadQueuedNotify = _jlThreadQueuedNotify;
	}

	public void Destroy()
	{
		jlThreadQueuedNotify = 0;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		nativeHandleMessage(jlThreadQueuedNotify, msg);
	}
}
