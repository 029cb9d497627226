/*
 * Extends the standard scroll view with switches, set from layout attributes or setters, that
 * decline touches entirely, scroll only on two-finger drags, or route pinch gestures to a scale
 * detector. Every touch still goes through the normal scroll view dispatch first; the zoom switch
 * only decides whether the detector's answer replaces that result. When marked as a paint control,
 * it copies its own layout size onto an LJPaintControl nested three levels down each time layout
 * is requested. Scroll position changes are forwarded to an optional listener.
 */
package com.midadex.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.midadex.R;

public class LJScrollView extends ScrollView
{
    private boolean bTouchEventsEnabled;
    private boolean bIsPaintControl;
    private boolean bIsTwoFingerScrollEnabled;
    private boolean bIsZoomEnabled = true;

    private ScaleGestureDetector scaleGestureDetector = null;
	
    public LJScrollView(Context context)
    {
        super(context);
        bTouchEventsEnabled=true;
        bIsPaintControl=false;
        bIsTwoFingerScrollEnabled=false;
        bIsZoomEnabled = true;
    }

    public LJScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // If this is set to true, then we will correct the paint-control's height to match this height.
        TypedArray arr = context.obtainStyledAttributes(attrs,R.styleable.ljscrollview,0,0);

        // Unset attributes fall back to the same defaults as the one-argument constructor; the
        // array is recycled once read, as TypedArray requires.
        bIsPaintControl=arr.getBoolean(R.styleable.ljscrollview_paintcontrol,false);
        bTouchEventsEnabled=arr.getBoolean(R.styleable.ljscrollview_touchenabled,true);
        bIsTwoFingerScrollEnabled=arr.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled,false);
        bIsZoomEnabled=arr.getBoolean(R.styleable.ljscrollview_zoomenabled,true);
        arr.recycle();
    }

    public LJScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // If this is set to true, then we will correct the paint-control's height to match this height.
        TypedArray arr = context.obtainStyledAttributes(attrs,R.styleable.ljscrollview,0,0);

        bIsPaintControl=arr.getBoolean(R.styleable.ljscrollview_paintcontrol,false);
        bTouchEventsEnabled=arr.getBoolean(R.styleable.ljscrollview_touchenabled,true);
        bIsTwoFingerScrollEnabled=arr.getBoolean(R.styleable.ljscrollview_twofingerscrollenabled,false);
        bIsZoomEnabled=arr.getBoolean(R.styleable.ljscrollview_zoomenabled,true);
        arr.recycle();
    }

    public void SetPaintControl() { bIsPaintControl=true; }
    public void DisableTouchEvents() { bTouchEventsEnabled=false; }
    public void EnableZoom(boolean _bIsZoomEnabled) { bIsZoomEnabled=_bIsZoomEnabled; }

    public void EnableTwoFingerPanGesture(boolean _bIsTwoFingerScrollEnabled)
    {
        // Disable/enable two-finger pan gesture for this object and all of its parents
        bIsTwoFingerScrollEnabled=_bIsTwoFingerScrollEnabled;
        View view=this;
        // Walks up until the root or a parent that is not a View. Each LJScrollView ancestor is
        // updated by a recursive call that walks its own ancestors again, so higher ancestors
        // receive the same value more than once.
        while (view!=getRootView())
        {
            ViewParent parent=view.getParent();
            if (!(parent instanceof View))
            {
                break;
            }

            view=(View) parent;
            if (view instanceof LJScrollView)
            {
                ((LJScrollView) view).EnableTwoFingerPanGesture(_bIsTwoFingerScrollEnabled);
            }
        }
    }

    public void scrollToY(final int iY)
    {
        // Deferred with post, so the scroll runs later from the view's UI thread queue rather than
        // during the caller's current work.
        post(
            new Runnable()
            {
                public void run()
                {
                    scrollTo(0, iY);
                }
            });

    }

    public void setScaleGestureDetector(ScaleGestureDetector _scaleGestureDetector) {
        scaleGestureDetector = _scaleGestureDetector;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener _scaleGestureListener) {
        // Replaces any detector given to setScaleGestureDetector; the two setters share one field.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), _scaleGestureListener);
    }

    private LJNativeOnScrollChangeListener scrollChangeListener = null;
    public void setOnScrollChangeListener(LJNativeOnScrollChangeListener _scrollChangeListener) {
        scrollChangeListener = _scrollChangeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scroll view and its children always receive the event first; with zoom on and a
        // detector present, the detector's result is returned instead.
        boolean bRetVal = super.dispatchTouchEvent(ev);
        if (!bIsZoomEnabled) {
            // With zoom off the ScrollView's own result is reported.
            return bRetVal;
        }
        return scaleGestureDetector != null ? scaleGestureDetector.onTouchEvent(ev) : bRetVal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!bTouchEventsEnabled)
        {
            // Never intercepting lets children keep every gesture.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestLayout()
    {
        // Expects the first child, its first child and that one's first child to be a ViewGroup, a
        // ViewGroup and an LJPaintControl. A missing level just skips the correction, while a
        // different type would fail the cast.
        if (bIsPaintControl)
        {
            // Correct the PaintControl height if we need to
            ViewGroup outerLayout=(ViewGroup)getChildAt(0);
            if (outerLayout==null)
            {
                return;
            }

            ViewGroup innerLayout=(ViewGroup)outerLayout.getChildAt(0);
            if (innerLayout==null)
            {
                return;
            }

            LJPaintControl paintControl=(LJPaintControl)innerLayout.getChildAt(0);
            if (paintControl==null)
            {
                return;
            }

            ViewGroup.LayoutParams params=paintControl.getLayoutParams();

            // Copies the raw layout parameter values, which may be MATCH_PARENT or WRAP_CONTENT
            // constants rather than pixel sizes.
            params.width=getLayoutParams().width;
            params.height=getLayoutParams().height;
            paintControl.setLayoutParams(params);
            paintControl.requestLayout();
        }
        super.requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangeListener != null) {
            // l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
            // previous ones.
            scrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!bTouchEventsEnabled)
        {
            return false;
        }

        if (bIsTwoFingerScrollEnabled)
        {
            // In two-finger mode, an event with one or three pointers is declined, so
            // single-finger drags do not scroll this view.
            if (ev.getPointerCount()!=2)
            {
                // Only handle two-finger touches
                return false;
            }
        }

        return super.onTouchEvent(ev);
    }
}
