/*
 * Spinner that reports the opening and closing of its drop-down to native code. performClick marks
 * the list open and sends the opened command. Later, the window regaining focus while that mark is
 * set is treated as the popup closing, so the closed command is sent and the mark cleared. A
 * command id of zero means no report for that event, and each report carries the pWindow value
 * given to setWindowPointer.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Spinner;

public class LJPullDownList extends Spinner
{
	private boolean bDropDownOpened = false;
	private long pWindow = 0;
	private int iDropDownOpenedCmdID = 0;
	private int iDropDownClosedCmdID = 0;
	private int iOrientation = Configuration.ORIENTATION_UNDEFINED;

	public native void nativeOnDropDownEvent(int iCmdID, long pWindow);

	public LJPullDownList(Context context, int mode)
	{
		super(context, mode);

		iOrientation = getResources().getConfiguration().orientation;
	}

	public LJPullDownList(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		iOrientation = getResources().getConfiguration().orientation;
	}

	public void setWindowPointer(long _pWindow)
	{
		pWindow = _pWindow;
	}

	public void handleDropDownOpened(int iCommandID)
	{
		iDropDownOpenedCmdID = iCommandID;
	}

	public void handleDropDownClosed(int iCommandID)
	{
		iDropDownClosedCmdID = iCommandID;
	}

	public boolean isDropDownOpened()
	{
		return bDropDownOpened;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// check for orientation changes, and if there are any, close the popup
		if(iOrientation != getResources().getConfiguration().orientation)
		{
			// The stored orientation is updated first, so a repeated callback with the same
			// configuration does nothing. Spinner's onDetachedFromWindow then dismisses a showing
			// popup.
			iOrientation = getResources().getConfiguration().orientation;

			onDetachedFromWindow();
		}
	}

	@Override
	public boolean performClick()
	{
		// Set even when no opened command is registered, so the closed report can still fire
		// later.
		bDropDownOpened = true;

		if(iDropDownOpenedCmdID != 0)
		{
			 nativeOnDropDownEvent(iDropDownOpenedCmdID, pWindow);
		}

		return super.performClick();
	}

	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		super.onWindowFocusChanged(bHasFocus);
		if(isDropDownOpened() && bHasFocus)
		{
			bDropDownOpened = false;

			if(iDropDownClosedCmdID != 0)
			{
				nativeOnDropDownEvent(iDropDownClosedCmdID, pWindow);
			}
		}
	}

	/**
	 * Widens access to public and otherwise defers to Spinner.
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
}
