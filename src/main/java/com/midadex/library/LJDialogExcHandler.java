package com.midadex.library;

import android.os.Handler;
import android.os.Message;

/**
 * Handler of the current thread's looper whose every message ends the nested loop running it.
 */
class LJDialogExcHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// The exception unwinds out of Looper.loop() to the code that started the nested loop.
		throw new LJModalLoopInterruptException();
	}
}
