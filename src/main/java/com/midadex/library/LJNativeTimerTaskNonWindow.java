/*
 * A Runnable for a timer not tied to a window that calls native HdlTimer with its handler and
 * timer ID. Destroy zeroes the handler, so any run already queued afterwards skips the native
 * call.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTimerTaskNonWindow implements Runnable {
    private View mView;             // Timer message window
    private long pTimerHandlerNonWindow;  // hndl to the process non window timer function
    private int iTimer;             // id for the timer
    private long ms;

    public LJNativeTimerTaskNonWindow(View _mView, long _pTimerHandlerNonWindow, int _iTimer, long _ms) {
        mView = _mView;
        pTimerHandlerNonWindow = _pTimerHandlerNonWindow;
        iTimer = _iTimer;
        ms = _ms;
    }

    /**
     * After this, run returns without calling native code.
     */
    public void Destroy() {
        pTimerHandlerNonWindow = 0;
    }

    public void run() {
        if (pTimerHandlerNonWindow!=0)
        {
            HdlTimer(pTimerHandlerNonWindow, iTimer);
        }
    }

    public native void HdlTimer(long pTimerHandlerNonWindow, int iTimer);
}
