/*
 * Reports focus gains and losses to native code, using a separate id for each direction. An id of
 * -1 means no report, and a zero window handle skips reporting altogether. For EditText views it
 * also sets the window's soft input mode, whether or not a report was sent.
 */
package com.midadex.library;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LJNativeFocusChangeListener implements View.OnFocusChangeListener
{
	private Activity activity;
	private long pWindow;
	private int iFocusID, iLostFocusID;

	public LJNativeFocusChangeListener (Activity _activity, long _pWindow, int _iFocusID, int _iLostFocusID)
	{
		activity = _activity;
		pWindow = _pWindow;
		iFocusID = _iFocusID;
		iLostFocusID = _iLostFocusID;
	}

	public void setFocusID (int _iFocusID)
	{
		iFocusID = _iFocusID;
	}

	public void setLostFocusID (int _iLostFocusID)
	{
		iLostFocusID = _iLostFocusID;
	}

	public void onFocusChange(View view, boolean hasFocus)
	{
		if (pWindow != 0)
		{
			int iID = -1;
			if (hasFocus)
				iID = iFocusID;
			else
				iID = iLostFocusID;

			if (iID != -1)
				nativeFocusChangeListener (pWindow, iID);
		}

		if (view instanceof EditText)
		{
			if (hasFocus == true)
			{
				// Pan on focus gain so the window shifts to keep the focused field visible above
				// the keyboard.
				activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
			}
			else
			{
				// On focus loss the keyboard mode is set to always hidden.
				activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
			}
		}
	}

	public native void nativeFocusChangeListener (long pWindow, int iID);
}
