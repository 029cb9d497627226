/*
 * A Runnable that, when run, passes its stored native timer handler and window value unchanged to
 * native HdlTimer.
 */
package com.midadex.library;

public class LJNativeTimerCallbackTask implements Runnable {
    private long pTimerHandler;  // hndl to the process timer function
    private long lWindow;            // callback window
    private long ms;

    public LJNativeTimerCallbackTask(long _pTimerHandler, long _lWindow, long _ms) {
        pTimerHandler = _pTimerHandler;
        lWindow = _lWindow;
        ms = _ms;
    }

    public void run() {
        HdlTimer(pTimerHandler, lWindow);
    }

    public native void HdlTimer(long pTimerHandler, long lWindow);
}
