/*
 * Forwards long presses on list rows to native code as zero-based row indexes, shifting the
 * position down by one because position 0 is the header row.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeListViewOnItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    private long pWindow;
    private int iID;

    private LJListAdapter adapter;

    public LJNativeListViewOnItemLongClickListener(long _pWindow, int _iID, LJListAdapter _adapter)
    {
        pWindow = _pWindow;
        iID = _iID;
        adapter = _adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos, long id)
    {
        if (pWindow != 0 && iID >= 0 && pos > 0)
        {
            nativeListViewOnItemLongClick(pWindow, iID, pos - 1);
        }
        // Returns true in every case, so the long press counts as consumed even on the header or
        // when no native call was made.
        return true;
    }

    public native void nativeListViewOnItemLongClick(long pWindow, int iID, int iIndex);
}
