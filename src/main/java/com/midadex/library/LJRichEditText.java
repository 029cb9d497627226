/*
 * Reports clicks, double-clicks and selection changes on an edit box to native code, each call
 * carrying the window handle given at construction and an integer command set by the caller. Once
 * a double-click command is set, onClick holds each first tap for the double-tap timeout to tell
 * single from double clicks, using one flag and a Handler bound to the constructing thread.
 * onTouch stops an enclosing scroll container from taking a focused editor's drags.
 */
package com.midadex.library;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

public class LJRichEditText extends EditText implements View.OnTouchListener, View.OnClickListener {
    private long pWindow=0;
    private int iClickCommand=-1;
    private int iDoubleClickCommand=-1;
    private int iSelectionChangeCommand=-1;
    /**
     * True while a first tap waits for a possible second one; it is only read or written under
     * this object's monitor.
     */
    private boolean bSynchronizeFlag=false;
    private boolean bIsRTF=false;
    private Handler handler;
    private int doubleClickTimeoutMs;

    public LJRichEditText(Context context, long _pWindow) {
        super(context);

        pWindow = _pWindow;
        handler = new Handler();
        doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
        setOnTouchListener(this);
    }

    public void setDoubleClickTimeoutMs(int _doubleClickTimeoutMs) { doubleClickTimeoutMs = _doubleClickTimeoutMs; }

    public void setIsRTF(boolean _bIsRTF) { bIsRTF=_bIsRTF; }
    public boolean getIsRTF() { return bIsRTF; }

    public void handleClick(int _iClickCommand)
    {
        iClickCommand=_iClickCommand;
        // The click listener is registered only here, so neither single nor double clicks are
        // reported until handleClick has run, even if handleDoubleClick was called.
        setOnClickListener(this);
    }

    public void handleDoubleClick(int _iDoubleClickCommand)
    {
        iDoubleClickCommand=_iDoubleClickCommand;
    }

    public void handleSelectionChange(int _iSelectionChangeCommand)
    {
        iSelectionChangeCommand=_iSelectionChangeCommand;
    }

    public native void nativeOnClick(long pWindow, int iCommand);
    public native void nativeOnDoubleClick(long pWindow, int iCommand);
    public native void nativeOnEnterPressed(long pWindow, int iCommand);
    public native void nativeOnSelectionChange(long pWindow, int iCommand, int iSelStart, int iSelEnd);

    public boolean onTouch(View v, MotionEvent event) {
        // Fix scrolling inside the EditText
        // Disable ScrollView passing touch events
        if(hasFocus()) {
            // While focused, the parent is told not to intercept, so drags scroll the text rather
            // than an outer scroll view; returning false still lets the EditText handle the event
            // itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Enable editText receiving touch and scroll events
            // and allow users to scroll very long editText also :)
            switch(event.getAction() & MotionEvent.ACTION_MASK){
                // Masking drops the pointer index bits so only the action kind is compared; a
                // scroll action hands interception back to the parent.
                case MotionEvent.ACTION_SCROLL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // With no double-click command, each tap is sent straight away as a single click.
        if (iDoubleClickCommand==-1)
        {
            nativeOnClick(pWindow,iClickCommand);
        }
        else
        {
            // Example with a 300 ms timeout: a second tap at 200 ms clears the flag and sends the
            // double-click, so the check queued by the first tap finds the flag false and does
            // nothing; with no second tap, the check clears the flag and sends a single click.
            synchronized (this)
            {
                if (bSynchronizeFlag)
                {
                    // Our second click -- let's pass a double-click command
                    bSynchronizeFlag=false;
                    nativeOnDoubleClick(pWindow,iDoubleClickCommand);
                }
                else
                {
                    // This is our first click -- let's wait for another one
                    handler.postDelayed(
                            new Runnable()
                            {
                                public void run()
                                {
                                    synchronized (LJRichEditText.this)
                                    {
                                        // If we exceed our delay time, we assume this is a single click
                                        if (bSynchronizeFlag)
                                        {
                                            bSynchronizeFlag=false;
                                            nativeOnClick(pWindow,iClickCommand);
                                        }
                                    }
                                }
                            },
                            doubleClickTimeoutMs);
                    bSynchronizeFlag=true;
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(int iSelStart, int iSelEnd)
    {
        // Native code sees the new range before the superclass does; the command is -1 unless
        // handleSelectionChange has set one.
        nativeOnSelectionChange(pWindow,iSelectionChangeCommand,iSelStart,iSelEnd);

        super.onSelectionChanged(iSelStart,iSelEnd);
    }
}
