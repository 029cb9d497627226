/*
 * Keeps a text field and a seek bar showing the same value. The text is the bar's progress plus an
 * optional minimum, followed by "db", and typed text moves the bar. The container's first child
 * must be the TextView and its second the SeekBar. The shared bNoRecursion flag marks updates made
 * by this listener, so the change each update sets off in the other view is not echoed back.
 */
package com.midadex.library;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midadex.R;

public class LJNativeOnDBEditChangeListener implements SeekBar.OnSeekBarChangeListener, TextWatcher
{
    private TextView textView = null;
    private SeekBar seekBar = null;
    // Keeps the seek bar and the text field from updating each other endlessly
    boolean bNoRecursion = false;
    private int iPreviousProgress = 0;

    public LJNativeOnDBEditChangeListener(ViewGroup mainDBEditView)
    {
        textView = (TextView)mainDBEditView.getChildAt(0);
        seekBar = (SeekBar)mainDBEditView.getChildAt(1);
    }

    /**
     * The progress argument is unused. The minimum comes from a tag that must hold a Long, and it
     * is 0 when the tag is absent.
     */
    private int getMinValue(int progress)
    {
        if(seekBar != null)
        {
            Object minTag = seekBar.getTag(R.id.TRACKBAR_MIN_VALUE);
            if(minTag != null)
            {
                return (int)((long)minTag);
            }
        }
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser)
    {
        // Progress starts at 0, so adding the minimum gives the shown value: progress 10 with a
        // minimum of -20 shows "-10db".
        int iRealProgress = progress + getMinValue(progress);

        // If the flag is still set and the bar reports a value other than the one just stored, for
        // example after the bar clamped it, the flag is cleared so the text is rewritten with the
        // real value.
        if (bNoRecursion && iPreviousProgress != iRealProgress)
        {
            bNoRecursion = false;
        }
        if (bNoRecursion)
        {
            return;
        }
        if(textView != null)
        {
            bNoRecursion = true;
            iPreviousProgress = iRealProgress;
            // setText calls onTextChanged at once, and that call returns early because the flag is
            // set.
            textView.setText(Integer.toString(iRealProgress) + "db");
            bNoRecursion = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int iStart, int iCount, int iAfter)
    {
        // not used
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int iStart, int iBefore, int iCount)
    {
        if(bNoRecursion)
            return;

        if(seekBar != null)
        {
            int newVal = 0;
            // Empty text counts as 0.
            if (!TextUtils.isEmpty(charSequence))
            {
                newVal = LJUtility.parseInt(charSequence.toString());
            }
            bNoRecursion = true;
            iPreviousProgress = newVal;
            // Subtracting the minimum turns the text back into progress: "-10" with a minimum of
            // -20 gives 10. The onProgressChanged call that follows sees a matching
            // iPreviousProgress and returns.
            seekBar.setProgress(newVal - getMinValue(newVal));
            bNoRecursion = false;
        }
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // not used
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // not used
    }
}
