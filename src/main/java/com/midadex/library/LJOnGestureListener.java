/*
 * Turns GestureDetector callbacks (long press, confirmed single tap and scrolling) into native
 * calls on a gesture handler handle. Scrolling is bracketed: the first onScroll of a gesture calls
 * onScrollBegin, and each onScroll then goes to nativeOnScroll. onScrollEnd is not called by the
 * detector; it must be called from elsewhere to reset bIsScrolling and tell native code the scroll
 * has stopped. Destroy zeroes the handle, so the callbacks that check it return early.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJOnGestureListener
        extends GestureDetector.SimpleOnGestureListener
{
    public boolean isTouchHandlerActive;

    private Handler handler;          // handle of our main (UI) thread's handler
    /**
     * Stays true from the first onScroll until onScrollEnd is called; if onScrollEnd is never
     * called, the next scroll gets no begin notification.
     */
    public boolean bIsScrolling;        // whether the user is scrolling right now

    private long pGestureHandler;   // handle of object that will handle the gestures

    public LJOnGestureListener(long _pGestureHandler) {
        pGestureHandler = _pGestureHandler;
        handler = new Handler();
        bIsScrolling=false;
    }

    public void Destroy() {
        pGestureHandler = 0;
    }

    // GestureDetector.SimpleOnGestureListener implementation
    public native void nativeOnLongPress(long m_pGestureHandler, float fX, float fY);

    // called when there's a long press event
    public void onLongPress(final MotionEvent motionEvent) {

        // Zero means Destroy has run.
        if (pGestureHandler == 0) {
            return;
        }

        nativeOnLongPress(pGestureHandler, motionEvent.getX(), motionEvent.getY());

    } // end of onLongPress

    public native boolean nativeOnScroll(long m_pGestureHandler, float fX1, float fY1, float fX2, float fY2, float fDistanceX, float fDistanceY);

    public native boolean nativeOnScrollBegin(long pGestureHandler, float x, float y);
    public native void nativeOnScrollEnd(long pGestureHandler);

    public boolean onScrollBegin(MotionEvent motionEvent) {
        bIsScrolling = true;
        return nativeOnScrollBegin(pGestureHandler, motionEvent.getX(), motionEvent.getY());
    }

    public void onScrollEnd() {
        bIsScrolling=false;
        nativeOnScrollEnd(pGestureHandler);
    }

    // called when a potential one-finger pan gesture is underway
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float fDistanceX, float fDistanceY) {

        // After Destroy, scrolls are reported as not handled.
        if (pGestureHandler == 0) {
            return false;
        }

        if (bIsScrolling == false) {
            // Begin receives e2, the current move event, so native code sees where scrolling was
            // first detected rather than the down point e1.
            onScrollBegin(e2);
        }
        return nativeOnScroll(pGestureHandler, e1.getX(), e1.getY(), e2.getX(), e2.getY(), fDistanceX, fDistanceY);

    } // end of onScroll

    /**
     * Returning true reports ACTION_DOWN as handled, so the detector's caller keeps receiving the
     * rest of the gesture.
     */
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    public native boolean nativeOnSingleTapConfirmed(long pGestureHandler,float fX,float fY);

    /**
     * The detector calls this only when no second tap followed in time, so double taps do not
     * arrive here.
     */
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

        if (pGestureHandler == 0) {
            return false;
        }

        return nativeOnSingleTapConfirmed(pGestureHandler, motionEvent.getX(), motionEvent.getY());
    }


} // end of LJOnGestureListener
