/*
 * Checks a native stop condition for the set id whenever the looper's queue goes idle; once it
 * holds, it sends an empty message and unregisters itself by returning false.
 */
package com.midadex.library;

import android.os.Message;
import android.os.MessageQueue;

class LConditionIdleHandler implements MessageQueue.IdleHandler {
	private LJDialogExcHandler handler	= new LJDialogExcHandler( );
	private long Id						= 0;
	
	void SetCheckId(long _Id) {
		Id = _Id;
	}
	
	@Override
	public boolean queueIdle() {
		if (nativeConditionStop(Id)) {
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
			return false;
		}
		return true;
	}
    public native boolean nativeConditionStop(final long checkId);
}
