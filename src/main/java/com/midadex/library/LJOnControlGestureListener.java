/*
 * Reports long presses to native code as a configured command at the view-relative touch
 * coordinates. This happens only after a non-zero window handle and a non-zero command have been
 * set. Destroy clears the window, so later long presses are ignored.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJOnControlGestureListener
        extends GestureDetector.SimpleOnGestureListener
{
    private Handler handler;          // handle of our main (UI) thread's handler

    private long pWindow = 0;      // control's parent window

    private int iCmdLongPress = 0;

    public LJOnControlGestureListener(long _pWindow) {
        pWindow = _pWindow;
        handler = new Handler();
    }

    public void SetLongPressCommand(int iCommand) {
        iCmdLongPress = iCommand;
    }

    /**
     * Zeroing the window makes onLongPress return early from now on.
     */
    public void Destroy() {
        pWindow = 0;
    }

    // GestureDetector.SimpleOnGestureListener implementation
    public native void nativeOnLongPress(long pWindow, int iCmd, float clientX, float clientY);

    public void onLongPress(final MotionEvent motionEvent) {

        if (pWindow == 0) {
            return;
        }

        // A command of 0 means no long-press command is assigned.
        if (iCmdLongPress == 0) {
            return;
        }

        nativeOnLongPress(pWindow, iCmdLongPress, motionEvent.getX(), motionEvent.getY());
    }
}
