/*
 * Forwards each click, with the clicked view, to native code along with the window handle and
 * control ID given at construction.
 */
package com.midadex.library;

import android.view.View;

public class LJDateTimeClickedListener implements View.OnClickListener {
	private long pWindow;
	private int iID;
	
	public LJDateTimeClickedListener(long _pWindow, int _iID) {
		pWindow = _pWindow;
		iID = _iID;
	}
	
	@Override
	public void onClick(View v) {
		nativeOnDateTimeClick(v, pWindow, iID);
	}
	
	public native void nativeOnDateTimeClick(View view, long pWindow, int iID);
}
