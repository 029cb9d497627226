/*
 * Forwards a selection only if the view is non-null and enabled, the position differs from the
 * last one seen, and the window pointer is still valid for that view.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

public class LJNativeOnItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    private long pWindow;
    private int iID;
    private int iLastSelected;

    public LJNativeOnItemSelectedListener(long _pWindow, int _iID)
    {
        pWindow = _pWindow;
        iID = _iID;
        iLastSelected = 0;
    }

    /**
     * A position recorded here is not reported when the view next selects it.
     */
    public void setLastItemSelected(int pos)
    {
        iLastSelected = pos;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        if (view == null || !view.isEnabled())
        {
            return;
        }
        // iLastSelected starts at 0, so an initial selection of position 0 is not reported.
        if (iLastSelected != pos)
        {
            // Updated before the window check, so a change is recorded even when it is not
            // forwarded.
            iLastSelected = pos;
            if(LJUtility.isDialogPtrValid(view, pWindow))
            {
                nativeOnItemSelected(view, pWindow, iID);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }

    public native void nativeOnItemSelected(View view, long pWindow, long iID);
}
