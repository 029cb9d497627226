/*
 * Relays dialog button clicks and checkbox toggles to native code, using the handles fixed at
 * construction.
 */
package com.midadex.library;

import android.content.DialogInterface;
import android.widget.CompoundButton;

public class LJNativeAlertDialogOnClickListener
implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private long pModalLoop;
	private int iButtonID;
	private long pAlertBox;

	private boolean bChecked;

	public LJNativeAlertDialogOnClickListener( long _pModalLoop, int _iButtonID, long _pAlertBox )
	{
		pModalLoop = _pModalLoop;
		iButtonID = _iButtonID;
		pAlertBox = _pAlertBox;
	}

	public void Destroy()
	{
		// After Destroy, button clicks are dropped. Checkbox changes still reach native code,
		// because they pass only pAlertBox.
		pModalLoop = 0;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		if ( pModalLoop != 0 )
			nativeAlertDialogOnClick( dialog, pModalLoop, pAlertBox, iButtonID );
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	{
		bChecked = buttonView.isChecked();
		nativeCheckboxOnCheckedChange( pAlertBox, bChecked );
	}

	public native void nativeAlertDialogOnClick( DialogInterface dialog, long pModalLoop, long pAlertBox, int iButtonID );
	public native void nativeCheckboxOnCheckedChange( long pAlertBox, boolean bChecked );
}
