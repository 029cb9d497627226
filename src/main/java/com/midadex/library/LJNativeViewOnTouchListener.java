/*
 * Passes every touch on a view to native code together with the window handle and ID. The native
 * result is returned as is, so true consumes the event and false leaves it to the view.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;

public class LJNativeViewOnTouchListener implements View.OnTouchListener {

    private long pWindow;      // control's parent window
    private int iID;             // control's ID

    public LJNativeViewOnTouchListener(long _pWindow, int _iID) {
        pWindow = _pWindow;
        iID = _iID;
    }

    // View.OnTouchListener implementation
    public native boolean nativeOnTouch(View view, long pWindow, int iID, MotionEvent event);
    public boolean onTouch(View view, MotionEvent event) {
        return nativeOnTouch(view, pWindow, iID, event);
    }
}
