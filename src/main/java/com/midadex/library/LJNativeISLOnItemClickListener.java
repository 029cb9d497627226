/*
 * Forwards item clicks to native code with the window handle, the command id and the clicked
 * position. The adapter row id is not passed on.
 */
package com.midadex.library;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that forwards clicks to native code
 */
public class LJNativeISLOnItemClickListener implements AdapterView.OnItemClickListener
{
	private long pWindow;
	private int iCommandID;

	public LJNativeISLOnItemClickListener(int _pWindow, int _iID)
	{
		pWindow = _pWindow;
		iCommandID = _iID;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		nativeOnItemClick(pWindow, iCommandID, pos);
	}

	public native void nativeOnItemClick( long pWindow, int iCommandID, int pos );
}
