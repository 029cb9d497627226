/*
 * Stores the selected row on the list's adapter, then tells native code that the selection
 * changed.
 */
package com.midadex.library;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

public class LJNativeListViewOnItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    private long pWindow;
    private int iID;

    public LJNativeListViewOnItemSelectedListener(long _pWindow, int _iID)
    {
        pWindow = _pWindow;
        iID = _iID;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        // A list with a header row hands back a HeaderViewListAdapter, which is unwrapped before
        // the cast. Its position counts the header, so pos 3 stores row 2, and the header itself
        // stores -1.
        Adapter adapter = parent.getAdapter();
        // A list's header row wraps its adapter
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        ((LJListAdapter)adapter).setCurSelected(pos - 1);
        // No index is passed here; the row was stored on the adapter first.
        nativeListViewOnItemSelected(view, pWindow, iID);
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }

    public native void nativeListViewOnItemSelected(View view, long pWindow, long iID);
}
