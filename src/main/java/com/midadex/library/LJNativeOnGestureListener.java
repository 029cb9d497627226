/*
 * Turns gestures found by a GestureDetector into native calls on a gesture handler pointer.
 * Scrolling runs as a sequence: the first onScroll calls onScrollBegin, later calls only scroll,
 * and onScrollEnd has to be called from outside to clear bIsScrolling. With
 * bIsTwoFingerScrollEnabled set, only two fingers moving the same way count as a scroll. Double
 * taps are posted to the handler and skipped while isTouchHandlerActive is set. Destroy zeroes the
 * pointer, and the overridden callbacks then return without calling native code.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJNativeOnGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public long pGestureHandler;
    public boolean isTouchHandlerActive;
    private Handler handler;
    public boolean bIsTwoFingerScrollEnabled;
    public boolean bIsScrolling;
    public boolean bFromLongPress;

    public LJNativeOnGestureListener(long _pGestureHandler)
    {
        pGestureHandler = _pGestureHandler;
        handler = new Handler();
        bIsTwoFingerScrollEnabled = false;
        bIsScrolling = false;
        bFromLongPress = false;
    }

    /**
     * Also stops a double tap that has already been posted, since the runnable checks the pointer
     * again.
     */
    public void Destroy()
    {
        pGestureHandler = 0;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        if (pGestureHandler == 0)
        {
            return;
        }
        // bFromLongPress is set here and not cleared by this class.
        bFromLongPress = true;
        nativeOnLongPress(pGestureHandler, e.getX(), e.getY());
    }

    /**
     * Sets bIsScrolling, so onScroll skips this call until onScrollEnd clears the flag.
     */
    public boolean onScrollBegin(MotionEvent e)
    {
        bIsScrolling = true;
        return nativeOnScrollBegin(pGestureHandler, e.getX(), e.getY());
    }

    public void onScrollEnd()
    {
        bIsScrolling = false;
        nativeOnScrollEnd(pGestureHandler);
    }

    /**
     * Compares pointers 0 and 1 with their oldest sample in the history. One moving up while the
     * other moves down gives false, and that check comes first. Both moving right or both moving
     * left gives true. Anything else gives false, including no history or fewer than two pointers.
     */
    public boolean isDirectionOfFingersTheSame(MotionEvent ev)
    {
        if(ev.getPointerCount() < 2)
            return false;

        if(ev.getHistorySize() > 0)
        {
            if (ev.getY(0) < ev.getHistoricalY(0, 0) && ev.getY(1) > ev.getHistoricalY(1, 0))
                return false;
            if (ev.getY(0) > ev.getHistoricalY(0, 0) && ev.getY(1) < ev.getHistoricalY(1, 0))
                return false;
            if (ev.getX(0) > ev.getHistoricalX(0, 0) && ev.getX(1) > ev.getHistoricalX(1, 0))
                return true;
            if (ev.getX(0) < ev.getHistoricalX(0, 0) && ev.getX(1) < ev.getHistoricalX(1, 0))
                return true;
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if (pGestureHandler == 0)
        {
            return false;
        }

        // In two-finger mode, one finger or fingers moving apart give false before any scroll
        // begins.
        if(bIsTwoFingerScrollEnabled) {
            if (e2.getPointerCount() != 2)
                return false;
            if(!isDirectionOfFingersTheSame(e2))
                return false;
        }
        // The begin call uses e2, the current point, and runs before the null check on e1.
        if(!bIsScrolling)
            onScrollBegin(e2);
        if (!(e1 == null || e2 == null))
        {
            return nativeOnScroll(pGestureHandler,
                                  e1.getX(), e1.getY(), e2.getX(), e2.getY(),
                                  distanceX, distanceY, e2.getPointerCount());
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e)
    {
        if (pGestureHandler == 0)
        {
            return false;
        }
        return nativeOnSingleTapConfirmed(pGestureHandler, e.getX(), e.getY());
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e)
    {
        if (pGestureHandler == 0)
        {
            return false;
        }
        final float x = e.getX();
        final float y = e.getY();
        // Coordinates are copied so the posted runnable does not read the event later.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (pGestureHandler == 0)
                {
                    return;
                }
                // The flag is set only while nativeOnDoubleTap runs, so a double tap arriving
                // during that call is dropped.
                if (isTouchHandlerActive)
                {
                    // Skip while a touch handler is already running
                    return;
                }
                isTouchHandlerActive = true;
                nativeOnDoubleTap(pGestureHandler, x, y);
                isTouchHandlerActive = false;
            }
        });
        // Returns true at once, before native code has seen the tap.
        return true;
    }

    public native boolean nativeOnScrollBegin(long pGestureHandler, float x, float y);
    public native void nativeOnScrollEnd(long pGestureHandler);

    public native boolean nativeOnScroll(long pGestureHandler,
                                         float fromX, float fromY, float toX, float toY,
                                         float fDeltaX, float fDeltaY, int iFingerCount);

    public native boolean nativeOnSingleTapConfirmed(long pGestureHandler, float x, float y);
    public native void nativeOnLongPress(long pGestureHandler, float x, float y);
    public native boolean nativeOnDoubleTap(long pGestureHandler, float x, float y);
}
