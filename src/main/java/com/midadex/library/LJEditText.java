/*
 * Makes an edit field that reports Enter, click and double-click to native with the pWindow handle
 * and a command number chosen by the caller. Native focus-change handling is attached in the
 * constructor. It can switch to read-only by taking its KeyListener away and keeping it in the
 * view's tag. While focused, it stops the parent from taking its touches. The inline-edit flag is
 * only stored here.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LJEditText extends EditText implements View.OnTouchListener {
	
	private long pWindow = 0;
	/**
	 * Command values start at -1 and stay there until a Handle method sets them;
	 * iDoubleClickCommand at -1 turns double-click detection off.
	 */
	private int iEnterCommand = -1;
    private int iClickCommand = -1;
    private int iDoubleClickCommand = -1;
	private boolean bReadOnly;
	private boolean bInlineEdit;

    private long lastPressTime = 0;
    private static final long DOUBLE_PRESS_INTERVAL = 250; // in millis
    /**
     * One click listener serves both commands, so it is installed only once.
     */
    private boolean bClickListenerSetup = false;
	
	public LJEditText(Context context, long _pWindow) {
		super(context);
		pWindow = _pWindow;
		bReadOnly = false;
		bInlineEdit = false;

		setOnTouchListener(this);

		LJNativeFocusChangeListener editboxFocusListener = new LJNativeFocusChangeListener((Activity)context, _pWindow, -1, -1);
		setOnFocusChangeListener(editboxFocusListener);
	}
	
	public void HandleEnterPressed(int _iEnterCommand) {
		iEnterCommand = _iEnterCommand;
		// Only key down of Enter is consumed and sent to native; every other key returns false and
		// gets normal handling.
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        nativeOnEnterPressed(pWindow, iEnterCommand);
                        return true;
                    }
                }

				return false;
			}
		});
	}

    private void HandleClicks() {
        if (bClickListenerSetup)
        {
            return;
        }

        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The first click sees lastPressTime 0, so it is always a single click. Clicks at
                // 1000 and 1100 ms give a click and then a double. Clicks at 1000 and 1300 ms give
                // two singles.
                long currentPressTime = System.currentTimeMillis();
                // Two clicks within 250 ms form a double click; resetting lastPressTime stops a
                // third click from counting as another double.
                if (iDoubleClickCommand > -1 && (currentPressTime - lastPressTime) <= DOUBLE_PRESS_INTERVAL) {
                    nativeOnDoubleClick(pWindow, iDoubleClickCommand);
                    lastPressTime = 0;
                } else {
                    // If only HandleDoubleClick was called, single clicks still reach native, with
                    // command -1.
                    nativeOnClick(pWindow, iClickCommand);
                    lastPressTime = currentPressTime;
                }
            }
        });

        bClickListenerSetup = true;
    }

	public void handleClick(int _iClickCommand) {
		iClickCommand = _iClickCommand;
        HandleClicks();
	}

    public void HandleDoubleClick(int _iDoubleClickCommand) {
        iDoubleClickCommand = _iDoubleClickCommand;
        HandleClicks();
    }

	/**
	 * Setting the current state again does nothing. This keeps the saved listener in the tag from
	 * being overwritten with null.
	 */
	public void setReadOnly(boolean readonly) {
		if (readonly == bReadOnly) {
			return;
		}
		
		if (readonly) {
			// Until read-only is turned off, the tag holds the saved KeyListener; any other setTag
			// in that time replaces what gets restored.
			setTag(getKeyListener());
			setKeyListener(null);
		} else {
			setKeyListener((KeyListener)getTag());
		}
		
		bReadOnly = readonly;
	}
	
	/**
	 * Empty or non-numeric text throws NumberFormatException.
	 */
	public float getValueFloat(){
		return Float.parseFloat(this.getText().toString());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (hasFocus()) {
			// While the field has focus, the parent may not intercept its touches, so the field
			// can scroll its own text. ACTION_SCROLL gives control back to the parent. Returning
			// false lets normal touch handling go on.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_SCROLL:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		}
		return false;
	}

	public void setInlineEdit(boolean bEnable) {
		bInlineEdit = bEnable;
	}
	
	public boolean isInlineEdit() {
		return bInlineEdit;
	}
	
	public native void nativeOnEnterPressed(long pWindow, int iCommand);
    public native void nativeOnClick(long pWindow, int iCommand);
    public native void nativeOnDoubleClick(long pWindow, int iCommand);
}
