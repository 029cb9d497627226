/*
 * Handles popup menu item clicks by posting the item id to native code through a handler, so
 * native handling runs after the menu callback returns.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

public class LJNativeOnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener
{
    private long pWindow;
    private Handler handler;

    public LJNativeOnMenuItemClickListener(long _pWindow)
    {
        pWindow = _pWindow;
        handler = new Handler();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        final int itemId = menuItem.getItemId();
        Runnable clickRunnable = new Runnable() {
            @Override
            public void run()
            {
                nativeOnMenuItemClick(pWindow, itemId);
            }
        };
        handler.post(clickRunnable);
        // Always reports the click as handled; the native result is discarded.
        return true;
    }

    public native boolean nativeOnMenuItemClick(long pWindow, int iItemId);
}
