/*
 * Turns a dialog item's position into an id chosen by the caller and sends that id to native code
 * after closing the dialog.
 */
package com.midadex.library;

import android.content.DialogInterface;

public class LJNativeOnAlertDialogItemClickListener implements DialogInterface.OnClickListener
{
    private long pWindow;
    private Integer[] arIDs;

    public LJNativeOnAlertDialogItemClickListener(long _pWindow, int iSize, Integer[] _arIDs)
    {
        pWindow = _pWindow;
        arIDs = new Integer[iSize];
        // Only the first iSize ids are copied, so _arIDs must hold at least that many.
        System.arraycopy(_arIDs, 0, arIDs, 0, iSize);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // which indexes the copy, so the third item (which 2) sends arIDs[2]; which must lie
        // between 0 and iSize - 1.
        nativeOnAlertDialogItemClick(pWindow, arIDs[which]);
    }

    public native boolean nativeOnAlertDialogItemClick(long pWindow, int iID);
}
