/*
 * Reports text edits to native code in one of two modes chosen by setNotifyAfterTextChanged:
 * immediately on every onTextChanged, or debounced so that one call fires uDelayMs after the last
 * edit. Both paths call nativeOnTextChanged with the window handle and ID and never pass the text
 * itself. In debounced mode the call runs on a Timer background thread, not on the thread that
 * made the edit.
 */
package com.midadex.library;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

public class LJNativeTextWatcher implements TextWatcher
{

    /**
     * false: notify from onTextChanged on each edit; true: debounce through afterTextChanged.
     */
    private boolean bNotifyAfterTextChanged = false;

    private Timer timer = new Timer();
    /**
     * Debounce delay in milliseconds, default 1000.
     */
    private long uDelayMs = 1000;

    private long pWindow;
    private int iID;

    public LJNativeTextWatcher(long _pWindow, int _iID) {
        pWindow = _pWindow;
        iID = _iID;
    }

    @Override
    public void onTextChanged(final CharSequence text, int start, int before, int count)
    {
        // In debounced mode the immediate path is skipped, so an edit is not reported twice.
        if (bNotifyAfterTextChanged) {
            return;
        }

        nativeOnTextChanged(pWindow, iID);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(final Editable text) {
        if (!bNotifyAfterTextChanged) {
            return;
        }

        // A cancelled Timer cannot schedule again, so a new one is created; cancelling drops the
        // pending task. For example, typing three characters 300 ms apart with the default delay
        // gives one native call 1000 ms after the third.
        timer.cancel();
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        nativeOnTextChanged(pWindow, iID);
                    }
                },
                uDelayMs
        );
    }

    public native void nativeOnTextChanged(long pWindow, int iID);

    public void setNotifyAfterTextChanged(boolean _bNotifyAfterTextChanged) {
        bNotifyAfterTextChanged = _bNotifyAfterTextChanged;
    }

    /**
     * Only affects tasks scheduled after this call.
     */
    public void setNotifyAfterTextChangedDelay(long _uDelayMs) {
        uDelayMs = _uDelayMs;
    }
}
