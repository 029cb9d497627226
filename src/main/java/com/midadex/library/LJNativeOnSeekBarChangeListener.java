/*
 * Sends seek bar progress to native code under two separate command ids: one while the user drags
 * and one when the drag ends. An id of -1, the default, turns that report off.
 */
package com.midadex.library;

import android.widget.SeekBar;

public class LJNativeOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    private long pWindow;
    private int iCommandOnChange;
    private int iCommandOnEnd;

    public LJNativeOnSeekBarChangeListener(long _pWindow)
    {
        pWindow = _pWindow;
        iCommandOnChange = -1;
        iCommandOnEnd = -1;
    }

    public void setCommandOnChange(int iCommand)
    {
        iCommandOnChange = iCommand;
    }

    public void setCommandOnEnd(int iCommand)
    {
        iCommandOnEnd = iCommand;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only changes made by the user are sent, so a setProgress call from code is not
        // forwarded.
        if(iCommandOnChange >= 0 && fromUser)
        {
            nativeOnSeekBarChange(pWindow, iCommandOnChange, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(iCommandOnEnd >= 0)
        {
            // Sends the final progress on release even if the drag did not change it.
            nativeOnSeekBarChange(pWindow, iCommandOnEnd, seekBar.getProgress());
        }
    }

    public native void nativeOnSeekBarChange(long pWindow, int iCommand, int iProgress);
}
