/*
 * Forwards pinch gestures from a ScaleGestureDetector to native code. onScaleBegin stores the
 * focus point, and each onScale reports that same starting point with the current scale factor, so
 * the anchor stays fixed during the pinch. Destroy zeroes the handler pointer, and the callbacks
 * then return without calling native code.
 */
package com.midadex.library;

import android.os.Build;
import android.view.ScaleGestureDetector;

public class LJNativeOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private long pGestureHandler;
    private float fFocusX;
    private float fFocusY;
    public boolean isTouchHandlerActive;

    public LJNativeOnScaleGestureListener(long _pGestureHandler)
    {
        pGestureHandler = _pGestureHandler;
    }

    public void Destroy()
    {
        pGestureHandler = 0;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        if (pGestureHandler == 0)
        {
            return false;
        }
        fFocusY = detector.getFocusY();
        fFocusX = detector.getFocusX();
        // A false result makes the detector ignore the rest of the gesture, so native code can
        // refuse a pinch.
        return nativeOnScaleBegin(pGestureHandler,
                                  fFocusX, fFocusY);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        if (pGestureHandler != 0)
        {
            nativeOnScaleEnd(pGestureHandler);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        if (pGestureHandler == 0)
        {
            return false;
        }
        // Before Honeycomb the spans can't be compared, so scaling counts as horizontal. Otherwise
        // the larger span wins: 300 across and 120 down gives horizontal.
        boolean isHorizontalScaling = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            isHorizontalScaling = Math.abs(detector.getCurrentSpanX())
                > Math.abs(detector.getCurrentSpanY());
        }
        return nativeOnScale(pGestureHandler,
                             fFocusX, fFocusY,
                             detector.getScaleFactor(),
                             isHorizontalScaling);
    }

    public native boolean nativeOnScaleBegin(long pGestureHandler, float x, float y);
    public native void nativeOnScaleEnd(long pGestureHandler);

    public native boolean nativeOnScale(long pGestureHandler,
                                        float fromX, float fromY, float fScaleFactor, boolean isHorizontalScaling);
}
