/*
 * Reports a click on any item to native code using only the window and id; the position, row view
 * and row id are not passed on.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeOnItemClickListener implements AdapterView.OnItemClickListener
{
    private long pWindow;
    private int iID;

    public LJNativeOnItemClickListener(long _pWindow, int _iID)
    {
        pWindow = _pWindow;
        iID = _iID;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id)
    {
        nativeOnItemClick(pWindow, iID);
    }

    public native void nativeOnItemClick(long pWindow, long iID);
}
