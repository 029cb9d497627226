/*
 * Custom View that passes drawing, sizing, layout requests and touch input to native code, using a
 * handle stored as the view tag under PAINT_CONTROL_PTR_KEY. pWindow, set by InitPaintControl,
 * works as a gate: while it is zero, the drawing, touch, size and layout callbacks return early.
 * Touches go first to an optional scale detector and then to an optional gesture detector. That
 * detector's listener holds state the posted touch handlers share: scrolling, two-finger scroll
 * and a busy flag. When the control sits inside an LJScrollView, it also controls whether that
 * view may intercept touches and whether it may zoom.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.midadex.R;

public class LJPaintControl extends View
{
	/**
	 * Checked by the drawing, touch, size and layout paths, including inside posted runnables, but
	 * never passed to native code itself.
	 */
	private long pWindow;
	private GestureDetector gestureDetector;
	private LJNativeOnGestureListener gestureListener;
	private ScaleGestureDetector scaleGestureDetector;
	private LJNativeOnScaleGestureListener scaleGestureListener;
	private Context context;
	/**
	 * False when an enclosing LJScrollView owns the scale detector, so onTouchEvent does not feed
	 * the same event to it a second time.
	 */
	private boolean bHandleScaleEvent = true;
	private boolean bIsOpaque = true;
	private boolean bIsCapture = false;
	/**
	 * Set while a scale gesture is in progress, which keeps the gesture detector out until
	 * ACTION_UP or ACTION_POINTER_UP clears it.
	 */
	private boolean bScaling = false;
	private boolean bLayered = false;
	private boolean bPolygonBounded = false;
	private Path pathPolygonRegion = new Path();
	/**
	 * Static, so it is shared by every instance: a tap on one control can suppress a quick tap on
	 * another.
	 */
	public static long lLastTapTime = 0;
	public static final int RAPID_TAP_THRESHOLD_MS = 450;

	public native void nativeOnDraw(long pWindow, Canvas canvas);
	public native void nativeOnTouch(long pWindow, MotionEvent event);
	public native boolean nativeOnGenericMotionEvent(long pWindow, MotionEvent motionEvent);
	public native void nativeOnSizeChanged(long pWindow);
	public native void nativeOnRequestLayout(long pWindow, int iLayoutParamsWidth, int iLayoutParamsHeight);

	public LJPaintControl(Context _context)
	{
		super(_context);

		context = _context;
	}

	public LJPaintControl(Context _context, AttributeSet attributeSet)
	{
		super(_context, attributeSet);

		context = _context;
	}

	public LJPaintControl(Context _context, AttributeSet attributeSet, int iDefaultStyleAttribute)
	{
		super(_context, attributeSet, iDefaultStyleAttribute);

		context = _context;
	}

	/**
	 * Until this runs with a non-zero value, drawing, touch, size and layout events are ignored.
	 */
	public void InitPaintControl(long _pWindow)
	{
		pWindow = _pWindow;
		setWillNotDraw(false);
	}

	public void setIsOpaque(boolean _bIsOpaque) { bIsOpaque = _bIsOpaque; }
	@Override
	public boolean isOpaque()
	{
		return bIsOpaque;
	}
	public void setLayered(boolean _bLayered) { bLayered = _bLayered; }
	public boolean isLayered() { return bLayered; }
	public void setCapture(boolean _bIsCapture)
	{
		bIsCapture = _bIsCapture;
	}
	public void setPolygonBounded(boolean _bPolygonBounded)
	{
		bPolygonBounded = _bPolygonBounded;
	}

	private void DestroyPaintControl()
	{
		// Zeroing pWindow first makes any runnable already posted by onTouchEvent return without
		// calling native code.
		pWindow = 0;

		if (gestureListener != null)
		{
			gestureListener.Destroy();
			gestureListener = null;
		}

		if (scaleGestureListener != null)
		{
			scaleGestureListener.Destroy();
			scaleGestureListener = null;
		}
	}

	/**
	 * Walks up the parent chain of the given view to find the LJScrollView
	 * instance that is housing it
	 */
	public static View findParentScrollView(final View control)
	{
		View searchView = control;
		while (searchView != null)
		{
			ViewParent parent = searchView.getParent();
			// A parent that is not a View marks the top of the hierarchy, so a detached control,
			// or one outside any LJScrollView, yields null.
			if (parent instanceof View)
			{
				searchView = (View) parent;
				if (searchView instanceof LJScrollView)
				{
					return searchView;
				}
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	public void setGestureListener(GestureDetector.OnGestureListener listener)
	{
		// The listener must be an LJNativeOnGestureListener or the cast throws ClassCastException;
		// onTouchEvent reads its fields throughout.
		gestureDetector = new GestureDetector(listener);
		gestureListener = (LJNativeOnGestureListener) listener;
	}

	public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener)
	{
		scaleGestureDetector = new ScaleGestureDetector(this.context, listener);
		scaleGestureListener = (LJNativeOnScaleGestureListener) listener;
		// The parent lookup runs at call time, so this must be called after the control is inside
		// its LJScrollView; otherwise the control keeps feeding the scale detector itself.
		View view = LJPaintControl.findParentScrollView(this);
		if (view != null)
		{
			bHandleScaleEvent = false;
			LJScrollView scrollView = (LJScrollView) view;
			scrollView.setScaleGestureDetector(scaleGestureDetector);
		}
		else
		{
			bHandleScaleEvent = true;
		}
	}

	/**
	 * Sets whether the two-finger scroll gesture can be used by this instance
	 */
	public void EnableTwoFingerPanGesture(boolean _bIsTwoFingerScrollEnabled)
	{
		if(gestureListener != null)
		{
			gestureListener.bIsTwoFingerScrollEnabled = _bIsTwoFingerScrollEnabled;
		}
	}

	/**
	 * @param scrollView - the LJScrollView instance
	 * @param _bIsZoomEnabled - the value to assign to be the zoom enabled flag of the scrollView
	 *
	 * Sets whether zoom is enabled on the given LJScrollView, if two-finger
	 * scrolling is enabled
	 */
	public void EnableZoomOnScrollViewForTwoFingerGesture(final View scrollView, boolean _bIsZoomEnabled)
	{
		// When two-finger scrolling is off, the scroll view's zoom setting is left unchanged.
		if(gestureListener.bIsTwoFingerScrollEnabled)
		{
			LJScrollView ljScrollView = (LJScrollView)scrollView;
			ljScrollView.EnableZoom(_bIsZoomEnabled);
		}
	}

	public void setPolygonRegion(Path _pathPolygonRegion)
	{
		// Copies the path contents, so later edits to the caller's Path do not change the clip.
		pathPolygonRegion.set(_pathPolygonRegion);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(pWindow == 0)
		{
			return;
		}

		Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
		if (ptr != null)
		{
			// Restoring to this count also removes any extra saves left by native drawing, not
			// just the clip.
			int iSaveCount = canvas.save();
			if (bPolygonBounded)
			{
				// The clip is applied before the native draw, so it limits that drawing; it is
				// restored afterwards.
				canvas.clipPath(pathPolygonRegion);
			}
			nativeOnDraw((long) ptr, canvas);
			canvas.restoreToCount(iSaveCount);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (pWindow == 0)
		{
			return false;
		}

		if (this.isEnabled() == false)
		{
			return false;
		}

		if (bIsCapture)
		{
			// In capture mode, the direct parent is told not to intercept for the rest of the
			// gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		int pointerCount = event.getPointerCount();

		if (bHandleScaleEvent)
		{
			// if scaling active, then skip the rest of gesture handling
			if(scaleGestureDetector != null)
			{
				boolean bScaleHandled = scaleGestureDetector.onTouchEvent(event);
				// A consumed event returns here only while a scale is in progress; otherwise it
				// falls through to the gesture detector.
				if(bScaleHandled && scaleGestureDetector.isInProgress())
				{
					bScaling = true;
					return true;
				}
			}
		}

		// let the gesture detector handle the event first; if it does, keep the
		// enclosing scroll view from intercepting and disable its zoom
		View view = LJPaintControl.findParentScrollView(this);
		if(bScaling == false && gestureDetector != null && gestureDetector.onTouchEvent(event) == true)
		{
			// A ViewGroup passes this request on to its own parent, so the false clears the flag
			// all the way up. The true sent to the scroll view then sets it again from there
			// upward, leaving only the groups between this control and the scroll view free to
			// intercept.
			getParent().requestDisallowInterceptTouchEvent(false);
			if (view != null)
			{
				ViewParent parent = (ViewParent)view;
				parent.requestDisallowInterceptTouchEvent(true);
				EnableZoomOnScrollViewForTwoFingerGesture(view, false);
			}
			return true;
		}

		if (pWindow == 0)
		{
			return false;
		}

		// ACTION_MASK strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// for any finger.
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:
		{
			// assign false to bScaling
			bScaling = false;

			if(gestureListener != null && gestureListener.bIsScrolling)
			{
				gestureListener.onScrollEnd();
			}

			if (view != null)
			{
				ViewParent parent = (ViewParent)view;
				parent.requestDisallowInterceptTouchEvent(false);
				EnableZoomOnScrollViewForTwoFingerGesture(view, true);
			}

			// copy the event, since it is handled later on
			final MotionEvent newEvent = MotionEvent.obtainNoHistory(event);
			// Native handling runs later on the UI thread. pWindow is checked again inside because
			// the control may have been destroyed in between.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					if (pWindow == 0)
					{
						return;
					}

					// skip if a touch handler is already running
					if (gestureListener != null)
					{
						if (gestureListener.isTouchHandlerActive)
						{
							return;
						}
						else
						{
							gestureListener.isTouchHandlerActive = true;
						}
					}

					Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
					if (ptr != null)
					{
						nativeOnTouch((long) ptr, newEvent);
					}

					if (gestureListener != null)
					{
						gestureListener.isTouchHandlerActive = false;
					}
				}
			});

			return true;
		}
		case MotionEvent.ACTION_MOVE:
		{
			Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
			// Moves go to native code at once, using the original event, and only with fewer than
			// two pointers; multi-finger moves are left to the detectors.
			if (ptr != null && pointerCount < 2)
			{
				nativeOnTouch((long) ptr, event);
			}
			return true;
		}
		case MotionEvent.ACTION_DOWN:
		{
			// Copied so the posted runnable keeps its own event after the framework reuses the
			// original once dispatch ends.
			final MotionEvent newEvent = MotionEvent.obtainNoHistory(event);

			if (view != null)
			{
				EnableZoomOnScrollViewForTwoFingerGesture(view, true);
			}

			/*
			 * Ignore tap events if they arrive too rapidly
			 */
			long lEventTime = SystemClock.elapsedRealtime();
			// Example: a down at 1000 ms and then one at 1300 gives 300 < 450, so the second is
			// dropped and the stored time becomes 1300. A third down at 1700 (400) is dropped too,
			// and one at 1800 (500) passes.
			if (lEventTime - lLastTapTime < RAPID_TAP_THRESHOLD_MS)
			{
				lLastTapTime = lEventTime;
				// A dropped tap still returns true, so the rest of its gesture keeps arriving at
				// this view.
				return true;
			}
			lLastTapTime = lEventTime;

			post(new Runnable()
			{
				@Override
				public void run()
				{
					if (pWindow == 0)
					{
						return;
					}

					// skip if a touch handler is already running
					if (gestureListener != null)
					{
						if (gestureListener.isTouchHandlerActive)
						{
							return;
						}
						else
						{
							gestureListener.isTouchHandlerActive = true;
						}
					}

					Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
					if (ptr != null)
					{
						nativeOnTouch((long) ptr, newEvent);
					}

					if (gestureListener != null)
					{
						gestureListener.isTouchHandlerActive = false;
					}
				}
			});

			return true;
		}

		case MotionEvent.ACTION_POINTER_DOWN:
		{
			if(gestureDetector != null)
			{
				// If the detector does not consume the second finger, the case breaks out and
				// onTouchEvent returns false.
				if (gestureDetector.onTouchEvent(event) == true)
				{
					getParent().requestDisallowInterceptTouchEvent(false);

					if (view != null)
					{
						ViewParent parent = (ViewParent) view;
						parent.requestDisallowInterceptTouchEvent(true);
						EnableZoomOnScrollViewForTwoFingerGesture(view, false);
					}

					return true;
				}
			}
		}
		break;

		case MotionEvent.ACTION_POINTER_UP:
		{
			// Lifting any finger clears the scaling state, ends an active scroll and gives
			// interception and zoom back to the scroll view.
			bScaling = false;

			if(gestureListener.bIsScrolling)
			{
				gestureListener.onScrollEnd();
			}

			if (view != null)
			{
				ViewParent parent = (ViewParent) view;
				parent.requestDisallowInterceptTouchEvent(false);
				EnableZoomOnScrollViewForTwoFingerGesture(view, true);
			}
		}
		break;

		case MotionEvent.ACTION_CANCEL:
		{
			// toggle the parent's intercept flag back to allowed
			getParent().requestDisallowInterceptTouchEvent(true);
			// The true call comes first because a ViewGroup ignores a request equal to its current
			// flag and does not pass it upward. Setting true first makes the false reach every
			// ancestor.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}

		default:
			break;
		} // end switch

		// Events not handled above, such as an unconsumed second finger or a cancel, return false.
		return false;
	} // end onTouchEvent

	// forward generic motion events to native code
	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent)
	{
		Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
		// A missing tag maps to zero, which sends the event to the default View handling.
		long lImpl = ptr != null ? (long) ptr : 0;

		if (lImpl != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return nativeOnGenericMotionEvent(lImpl, motionEvent);
		}
		else
		{
			return super.onGenericMotionEvent(motionEvent);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (pWindow == 0)
		{
			return;
		}

		Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
		if (ptr == null)
		{
			return;
		}

		nativeOnSizeChanged((long) ptr);
	}

	@Override
	public void requestLayout()
	{
		super.requestLayout();
		if (pWindow == 0)
		{
			return;
		}

		Object ptr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
		if (ptr == null)
		{
			return;
		}

		// The layout params width and height can be the MATCH_PARENT (-1) or WRAP_CONTENT (-2)
		// constants rather than pixel sizes.
		nativeOnRequestLayout((long) ptr, this.getLayoutParams().width, this.getLayoutParams().height);
	}
}
