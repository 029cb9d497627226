/*
 * A Runnable for a window timer that calls native HdlTimer with a handler and timer ID. Once
 * Destroy has cleared the handler, run does nothing.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTimerTask implements Runnable {
    private View mView;             // Timer message window
    private long pTimerHandler;  // hndl to the process timer function
    private int iTimer;             // id for the timer
    private long ms;

    public LJNativeTimerTask(View _mView, long _pTimerHandler, int _iTimer, long _ms) {
        mView = _mView;
        pTimerHandler = _pTimerHandler;
        iTimer = _iTimer;
        ms = _ms;
    }

    /**
     * Zeroing the handler turns any run that is still queued into a no-op.
     */
    public void Destroy() {
        pTimerHandler = 0;
    }

    public void run() {
        // Zero marks a destroyed task.
        if (pTimerHandler!=0)
        {
            HdlTimer(pTimerHandler, iTimer);
        }
    }

    public native void HdlTimer(long pTimerHandler, int iTimer);
}
