/*
 * Forwards every checked-state change of a radio group to native code, tagged only with the parent
 * window handle and control ID fixed at construction. The group and the newly checked ID are not
 * passed on.
 */
package com.midadex.library;

import android.widget.RadioGroup;

public class LJNativeRadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final int INVALID_POSITION = -1;

    private long pWindow;      // control's parent window
    private int iCommandID;             // control's ID

    public LJNativeRadioGroupOnCheckedChangeListener(long _pWindow, int _iCommandID) {
        pWindow = _pWindow;
        iCommandID=_iCommandID;
    }

    // RadioGroup.OnCheckedChangeListener implementation
    public native void nativeRadioGroupOnCheckedChange(long pWindow, int iCommandID);
    /**
     * Runs for every change of the checked button, including a cleared group, and drops both
     * arguments.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        nativeRadioGroupOnCheckedChange(pWindow, iCommandID);
    }
}
