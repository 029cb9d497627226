/*
 * Passes scroll position changes to native code with a command id. onScrollChange is a plain
 * method, not an override of a platform interface.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeOnScrollChangeListener
{
    private long pWindow;
    private int iCommandId;

    public void setCommandId(int iCommand)
    {
        this.iCommandId = iCommand;
    }

    public LJNativeOnScrollChangeListener(long _pWindow)
    {
        pWindow = _pWindow;
        // Stays -1 until setCommandId is called and is forwarded as it is, because no check skips
        // negative ids.
        iCommandId = -1;
    }

    public void onScrollChange(View v, int iScrollX, int iScrollY, int iOldScrollX, int iOldScrollY)
    {
        nativeOnScrollChange(pWindow, iCommandId, iScrollX, iScrollY, iOldScrollX, iOldScrollY);
    }

    public native void nativeOnScrollChange(long pWindow, int iCommandId, int iScrollX, int iScrollY, int iOldScrollX, int iOldScrollY);
}
