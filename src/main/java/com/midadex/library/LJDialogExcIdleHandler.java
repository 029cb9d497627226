/*
 * Posts an empty message to an LJDialogExcHandler whenever the thread's queue goes idle, or on
 * request after a delay; Clear drops every pending one.
 */
package com.midadex.library;

import android.os.Message;
import android.os.MessageQueue;

class LJDialogExcIdleHandler implements MessageQueue.IdleHandler {

	private LJDialogExcHandler handler = new LJDialogExcHandler();

	void SendInterruptMessageDelayed(int iDelayMS) {		
		handler.sendMessageDelayed(handler.obtainMessage(), iDelayMS);
	}
	
	void Clear() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean queueIdle() {
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);
		// Returning true keeps this handler registered, so it fires on every idle.
		return true;
	}

}
