package com.midadex.library;

import android.content.Context;
import android.widget.EditText;

/**
 * Off-screen text field that takes the keyboard's focus while the native core reads the keys.
 */
public class LJHiddenTextEdit extends EditText {

	public LJHiddenTextEdit(Context context) {
		super(context);
		// Without this the field could not take focus while the device is in touch mode.
		setFocusableInTouchMode(true);
	}
}
