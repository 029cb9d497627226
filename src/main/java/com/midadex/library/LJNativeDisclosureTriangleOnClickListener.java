/*
 * Forwards every click to native code, along with the window handle and id fixed at construction.
 */
package com.midadex.library;

import android.view.View;

public class LJNativeDisclosureTriangleOnClickListener implements View.OnClickListener
{
	private long pWindow;
	private int iID;

	public LJNativeDisclosureTriangleOnClickListener(long _pWindow, int _iID)
	{
		pWindow = _pWindow;
		iID = _iID;
	}
	public void onClick(View view)
	{
		nativeOnClick(view, pWindow, iID);
	}

	public native void nativeOnClick(View view, long pWindow, int iID);
}
