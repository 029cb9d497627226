/*
 * Forwards view clicks to native code with the view, a window handle and an ID. A click that
 * arrives while the native call is still running is dropped.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeViewOnClickListener implements View.OnClickListener {

    private long pWindow;      // control's parent window
    private int iID;             // control's ID

    /**
     * Public so other code can inspect or set the lock; true only during the native call.
     */
    public boolean isTouchHandlerActive;

    public LJNativeViewOnClickListener(long _pWindow, int _iID) {
        pWindow = _pWindow;
        iID = _iID;
    }

    // View.OnClickListener implementation
    public native void nativeOnClick(View v, long pWindow, int iID);
    public void onClick(View v) {
        // A nested click triggered synchronously from the native handler is ignored.
        if (isTouchHandlerActive) {
            return;
        }
        isTouchHandlerActive = true;
        nativeOnClick(v, pWindow, iID);
        isTouchHandlerActive = false;
    }
}
