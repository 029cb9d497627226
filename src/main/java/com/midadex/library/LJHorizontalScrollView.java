/*
 * Horizontal scroll view whose touch handling can be switched off, limited to two-finger drags, or
 * inverted and scaled. It reports every change of scroll offset to an optional listener. The touch
 * and two-finger flags come from XML attributes or constructor defaults and can be changed later.
 * Turning on two-finger panning also passes the setting up to enclosing instances of this class
 * and down to a paint control that must be its grandchild.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.midadex.R;

public class LJHorizontalScrollView extends HorizontalScrollView {

    private boolean bTouchEventsEnabled;
    private boolean bIsTwoFingerScrollEnabled;
    private boolean bSameScrollingDirectionWithGesture = false;
    private LJNativeOnScrollChangeListener scrollChangeListener = null;
    private int iScrollSpeedScale = 1;

    /**
     * Returned by getSolidColor, which the framework uses when drawing fading edges; 0 by default.
     */
    private int iFadingColor = 0;

    public LJHorizontalScrollView(Context context) {
        super(context);

        bTouchEventsEnabled = true;
        bIsTwoFingerScrollEnabled = false;
    }

    public LJHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Missing attributes fall back to touch enabled and two-finger scrolling off, matching the
        // one-argument constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);

        bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
        bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
        a.recycle();
    }

    public LJHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ljscrollview, 0, 0);

        bTouchEventsEnabled = a.getBoolean(R.styleable.ljscrollview_touchenabled, true);
        bIsTwoFingerScrollEnabled = a.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled, false);
        a.recycle();
    }

    public void setOnScrollChangeListener(LJNativeOnScrollChangeListener _scrollChangeListener) {
        scrollChangeListener = _scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int iScrollX, int iScrollY, int iOldScrollX, int iOldScrollY) {
        super.onScrollChanged(iScrollX, iScrollY, iOldScrollX, iOldScrollY);

        // Runs after the base class has updated its state, and passes both the new and the old
        // offsets.
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, iScrollX, iScrollY, iOldScrollX, iOldScrollY);
        }
    }

    @Override
    public int getSolidColor()  {
        return iFadingColor;
    }
    public void setFadingColor(int _iFadingColor)  {
        iFadingColor = _iFadingColor;
    }


    public void DisableTouchEvents() {
        bTouchEventsEnabled = false;
    }

    public void EnableTwoFingerPanGesture(boolean _bIsTwoFingerScrollEnabled) {
        bIsTwoFingerScrollEnabled = _bIsTwoFingerScrollEnabled;

        // Walks parent links up to the root view and applies the same setting to each enclosing
        // LJHorizontalScrollView, and each such ancestor repeats the walk from its own position.
        // The walk stops early at a parent that is not a View.
        View curElem = this;
        ViewParent parent;
        while (curElem != getRootView()) {
            parent = curElem.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            curElem = (View)parent;

            if (curElem instanceof LJHorizontalScrollView) {
                ((LJHorizontalScrollView) curElem).EnableTwoFingerPanGesture(_bIsTwoFingerScrollEnabled);
            }
        }

        // The first child must be a RelativeLayout whose first child is an LJPaintControl; any
        // other layout throws ClassCastException here.
        RelativeLayout child = (RelativeLayout)this.getChildAt(0);
        LJPaintControl paintView = (LJPaintControl)child.getChildAt(0);

        paintView.EnableTwoFingerPanGesture(_bIsTwoFingerScrollEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touch is disabled this view never intercepts, so children keep getting the
        // gestures.
        return !bTouchEventsEnabled ? false : super.onInterceptTouchEvent(ev);
    }

    public void EnableSameScrollingDirectionWithGesture() {
        bSameScrollingDirectionWithGesture = true;
    }

    public void SetScrollSpeedScale(int iScrollSpeedScale) {
        this.iScrollSpeedScale = iScrollSpeedScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!bTouchEventsEnabled) return false;

        // In two-finger mode, any event with other than exactly two pointers is not handled here
        // and returns false.
        if (bIsTwoFingerScrollEnabled && ev.getPointerCount() != 2) {

            return false;

        }

        if (bSameScrollingDirectionWithGesture) {
            // Mirrors and scales x before the base class computes its drag delta. With scale 2, a
            // finger moving from x 100 to 110 is seen as -200 to -220, so the content scrolls
            // twice as far in the opposite direction.
            ev.setLocation(-iScrollSpeedScale * ev.getX(), ev.getY());
        }

        return super.onTouchEvent(ev);
    }
}
