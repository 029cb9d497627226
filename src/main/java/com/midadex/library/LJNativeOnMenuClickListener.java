/*
 * Forwards a view click to native code with the window and the one fixed command id this listener
 * was built with.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeOnMenuClickListener implements View.OnClickListener
{
    private long pWindow;
    private int iID;

    public LJNativeOnMenuClickListener(long _pWindow, int _iID)
    {
        pWindow = _pWindow;
        iID = _iID;
    }

    @Override
    public void onClick(View view)
    {
        nativeOnMenuClick(view, pWindow, iID);
    }

    public native void nativeOnMenuClick(View view, long pWindow, int iID);
}
