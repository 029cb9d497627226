/*
 * Forwards every checked-state change of a tabbed toolbar's radio group to native code, passing
 * only the stored int window handle and command ID.
 */
package com.midadex.library;

import android.widget.RadioGroup;

public class LJNativeTabbedToolbarOnTabChange implements RadioGroup.OnCheckedChangeListener {
    private final int INVALID_POSITION = -1;

    private int pWindow;      // control's parent window
    private int iCommandID;             // control's ID

    public LJNativeTabbedToolbarOnTabChange(int _pWindow, int _iCommandID) {
        pWindow = _pWindow;
        iCommandID=_iCommandID;
    }

    // RadioGroup.OnCheckedChangeListener implementation
    public native void nativeTabbedToolbarOnTabChange(int pWindow, int iCommandID);
    /**
     * Neither the group nor checkedId reaches native code, so every change produces the same
     * notification.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        nativeTabbedToolbarOnTabChange(pWindow, iCommandID);
    }
}
