/*
 * Passes every touch on the view to native code with the drag source pointer. Native code's answer
 * is returned, so it decides whether the touch is consumed.
 */
package com.midadex.library;

import android.view.MotionEvent;
import android.view.View;

public class LJNativeOnTouchListener implements View.OnTouchListener
{
    private long pDragSource;

    public LJNativeOnTouchListener(long _pDragSource)
    {
        pDragSource = _pDragSource;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return nativeOnTouch(pDragSource, view, motionEvent);
    }

    public native boolean nativeOnTouch(long pDragSource, View view, MotionEvent motionEvent);
}
