package com.midadex.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

class LJUtility {

	/**
	 * The leading signed whole number of the text: "-50db" gives -50; no number gives 0.
	 */
	static int parseInt(String szText) {
		int i = 0;
		// Null text throws NullPointerException here.
		String szTrimmed = szText.trim();
		if (i < szTrimmed.length() && (szTrimmed.charAt(i) == '-' || szTrimmed.charAt(i) == '+'))
			i++;
		while (i < szTrimmed.length() && Character.isDigit(szTrimmed.charAt(i)))
			i++;
		try {
			// An empty prefix, a lone sign or too many digits for an int make parseInt throw, so
			// they give 0; "+7" gives 7.
			return Integer.parseInt(szTrimmed.substring(0, i));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True when the window pointer is set and is the one that the view's enclosing window carries
	 * in its LDIALOG_PTR tag.
	 */
	static boolean isDialogPtrValid(View view, long pWindow) {
		if (pWindow == 0)
			return false;
		Context context = view.getContext();
		// Unwraps themed or other wrapper contexts until the activity is reached.
		while (!(context instanceof LJNativeActivity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();
		return context instanceof LJNativeActivity && ((LJNativeActivity) context).getActiveWindow(view) == pWindow;
	}
}
