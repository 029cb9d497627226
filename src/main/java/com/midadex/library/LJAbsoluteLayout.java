/*
 * Absolute-position container that forwards its drawing, touch, generic motion, layout and
 * size-change events to native code through opaque handles, where a zero handle means no native
 * receiver. A painter handle turns drawing on, a mouse handler handle with a capture flag routes
 * touches, an optional gesture detector runs before the native touch handler, and a view handle
 * stored as a tag receives deferred size changes.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.midadex.R;

public class LJAbsoluteLayout extends AbsoluteLayout {
  private boolean bIsCapture;
  private long    pMouseHandler;
  private long    pPaintBackground;
  private GestureDetector gestureDetector;
  private LJOnGestureListener gestureListener;

  /**
   * Only this constructor turns drawing off up front; setPaintBackground switches it later.
   */
  public LJAbsoluteLayout(Context context) {
    super(context);
    setWillNotDraw(true);
  }

  public LJAbsoluteLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LJAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isOpaque() {
    // Reporting opaque lets the framework skip drawing whatever lies behind this view.
    return true;
  }

  /**
   * A nonzero handle turns drawing on so onDraw runs; zero turns it off again.
   */
  public void setPaintBackground(long _pPaintBackground) {
    pPaintBackground = _pPaintBackground;
    setWillNotDraw(_pPaintBackground == 0);
  }

  public native void nativeOnDraw(long pData, Canvas canvas);

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (pPaintBackground == 0) return;
    nativeOnDraw(pPaintBackground, canvas);
  }

  @Override
  protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
    super.onSizeChanged(xNew, yNew, xOld, yOld);

    // The tag holds a native view handle boxed as a Long, and without it size changes are not
    // reported; posting runs the native callback later on the UI thread, after the current pass.
    final Object tag = getTag(R.id.SIZE_CHANGED_PTR);
    if (tag != null){
      final long pView = (Long)tag;
      post( new LJSizeChangedRunnable(
              pView,
              xNew,
              yNew,
              xOld,
              yOld)
      );
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Takes touches away from child views only while capture is on, and then only if the native
    // handler accepts them.
    if (pMouseHandler != 0 && bIsCapture)
      return nativeOnTouch(pMouseHandler, ev);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean handled = false;

    if (gestureDetector != null) {
      // GestureDetector has no scroll-end callback, so the lift that ends a scroll goes to the
      // listener instead of the detector.
      if (ev.getAction() == MotionEvent.ACTION_UP && gestureListener.bIsScrolling) {
        gestureListener.onScrollEnd();
        handled = true;
      } else handled = gestureDetector.onTouchEvent(ev);
    }

    if (pMouseHandler != 0) {
      // The native handler sees every event, even one the detector already handled, and the event
      // counts as handled if either of them took it.
      final boolean eventEaten = nativeOnTouch(pMouseHandler, ev);
      handled = eventEaten || handled;
    }

    return handled;
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    // Generic motion goes to native code only from API 18 on; otherwise the default handling
    // applies.
    if (pMouseHandler != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return nativeOnGenericMotionEvent(pMouseHandler, event);
    } else {
      return super.onGenericMotionEvent(event);
    }
  }

  private native boolean nativeOnTouch(long pData, MotionEvent event);
  public native boolean nativeOnGenericMotionEvent(long pData, MotionEvent event);
  public native void nativeOnLayout(boolean changed, long pData);

  class RequestLayoutRunnable implements Runnable{
    private View view;

    RequestLayoutRunnable( View view ) {
      this.view = view;
    }
    public void run() {
      view.requestLayout();
    }
  }
  
  @Override
  protected void onLayout (boolean bChanged, int iLeft, int iTop, int iRight, int iBottom) {
    super.onLayout(bChanged, iLeft, iTop, iRight, iBottom);
    // Native layout is notified on every pass with the same fixed arguments, whatever changed.
    nativeOnLayout(false, 0);
    if (bChanged && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                 && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      // on API 15-16 request the layout once more after a change
      new Handler().post( new RequestLayoutRunnable(LJAbsoluteLayout.this) );
    }
	}
  
  public void SetMouseHandler(long _pMouseHandler) {
    pMouseHandler = _pMouseHandler;
  }

  public void SetCapture(boolean _bIsCapture) {
    bIsCapture = _bIsCapture;
  }

  /**
   * The listener must be an LJOnGestureListener or the cast throws; onTouchEvent reads its
   * scrolling flag.
   */
  public void setGestureListener( GestureDetector.OnGestureListener gestureListener ) {
    gestureDetector = new GestureDetector( gestureListener );
    this.gestureListener = (LJOnGestureListener) gestureListener;
  }

	public void removeGestureListener() {
    gestureDetector = null;
    gestureListener = null;
  }
}
