/*
 * Forwards clicks on a tabbed toolbar button to native code with a stored window handle and
 * command ID. A click is dropped if it arrives while an earlier one is still inside the native
 * call.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeTabbedToolbarOnTabButtonClicked implements View.OnClickListener {

    private int pWindow;      // control's parent window
    private int iCommandID;             // control's ID

    /**
     * Public so other code can read or set it; it is true only while the native handler runs.
     */
    public boolean isTouchHandlerActive;

    public LJNativeTabbedToolbarOnTabButtonClicked(int _pWindow, int _iCommandID) {
        pWindow = _pWindow;
        iCommandID = _iCommandID;
    }

    // View.OnClickListener implementation
    public native void nativeTabbedToolbarOnTabButtonClicked(int pWindow, int iCommandID);

    public void onClick(View v) {
        // Guard against re-entry: if the native call triggers another click synchronously, that
        // nested click is ignored.
        if (isTouchHandlerActive) {
            return;
        }
        isTouchHandlerActive = true;
        nativeTabbedToolbarOnTabButtonClicked(pWindow, iCommandID);
        isTouchHandlerActive = false;
    }
}
