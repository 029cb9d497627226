/*
 * Reports a number picker change to native code while the window pointer is still valid for the
 * picker; the old and new values are not passed.
 */
package com.midadex.library;

import android.widget.NumberPicker;

public class LJNativeOnValueChangeListener implements NumberPicker.OnValueChangeListener
{
    private long pWindow;
    private int iID;

    public LJNativeOnValueChangeListener(long _pWindow, int _iID)
    {
        pWindow = _pWindow;
        iID = _iID;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
    {
        if(LJUtility.isDialogPtrValid(numberPicker, pWindow))
        {
            nativeOnValueChange(pWindow, iID);
        }
    }

    public native void nativeOnValueChange(long pWindow, int iID);
}
