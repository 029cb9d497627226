/*
 * RadioButton that, when clicked, finds the dialog handle stored under the LDIALOG_PTR tag on its
 * nearest ancestor and reports the click to native code with a command id. The id is the view's
 * string tag parsed as an integer, or the view id when no tag is set.
 */
package com.midadex.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.midadex.R;

public class LJRadioButton extends RadioButton
{
	private int iGroupID;
	public native void nativeOnClick(final View view, long lWindow, int iCommandID);

	public LJRadioButton(Context context)
	{
		super(context);

		init();
	}

	public LJRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public LJRadioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	private void init()
	{
		setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {

				long lWindow = getActiveWindow(v);
				// Clicks on a button outside any tagged dialog are dropped.
				if (lWindow == 0) return;

				Object tag = v.getTag();
				int iCommandId;
				int id = v.getId();
				if (tag != null)
					iCommandId = Integer.valueOf((String)tag);
				else iCommandId = id;

				nativeOnClick(v, lWindow, iCommandId);
				}
		});
	}

	private long getActiveWindow(View v)
	{
		// The search starts at the parent, so a tag on the button itself is not used.
		View parent = (View)v.getParent();
		while(parent != null)
		{
			Object ptr = parent.getTag(R.id.LDIALOG_PTR);
			if (ptr != null)
				return (long)ptr;
			// The window's root has a ViewRootImpl, not a View, as its parent; the walk ends there.
			parent = parent.getParent() instanceof View ? (View)parent.getParent() : null;
		}

		return 0;
	}

	public void setGroupID(int _iGroupID)	{ iGroupID = _iGroupID; }
	public int getGroupID() { return iGroupID; }
}
