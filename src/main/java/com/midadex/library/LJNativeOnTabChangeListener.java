/*
 * Tells native code that the tab changed, passing only the window; the tab id string is dropped.
 */
package com.midadex.library;

import android.widget.TabHost;

public class LJNativeOnTabChangeListener implements TabHost.OnTabChangeListener
{
    private long pWindow;

    public LJNativeOnTabChangeListener(long _pWindow)
    {
        pWindow = _pWindow;
    }

    @Override
    public void onTabChanged(String tabId)
    {
        nativeOnTabChangeListener(pWindow);
    }

    public native void nativeOnTabChangeListener(long pWindow);
}
