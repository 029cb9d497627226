/*
 * Robolectric tests for the paint control, the OpenGL control and renderer, and the gesture
 * listeners. The shadows below replace each native method with one that appends a short string to
 * the shared calls list, so the tests check what reached native and in what order. Each test
 * builds views under the activity's default root view and sends synthetic MotionEvents through
 * that root. It advances the paused main looper with idle() so posted touches and GestureDetector
 * timeouts run. It then compares take()'s filtered record, which also empties the list for the
 * next step.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Native-drawn paint controls, their gestures, the OpenGL control and renderer, and the layout gesture listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {LJNativeControlsTest.ShadowPaint.class, LJNativeControlsTest.ShadowGestures.class, LJNativeControlsTest.ShadowScale.class,
		LJNativeControlsTest.ShadowGL.class, LJNativeControlsTest.ShadowRenderer.class, LJNativeControlsTest.ShadowLayoutGestures.class,
		LJNativeControlsTest.ShadowControlGestures.class})
public class LJNativeControlsTest {
	// Static record shared by every shadow; start() clears it after launch, and every take()
	// clears it, including records that were not selected.
	static final List<String> calls = new ArrayList<String>();
	// Short action names used by ev() and send(); the recorded masked actions are their numbers,
	// so 0 is down, 1 is up and 2 is move.
	static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP, MOVE = MotionEvent.ACTION_MOVE;
	// Pointer-down for pointer index 1: the index is shifted into the action's index bits, so the
	// event says the second finger went down.
	static final int PDOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	// Pointer-up for pointer index 1, built the same way as PDOWN.
	static final int PUP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	// Down time of the current gesture, set by the last DOWN from ev(); later events reuse it so
	// every event of the gesture carries the same down time.
	static long lDownTime;

	@Implements(LJPaintControl.class)
	public static class ShadowPaint extends ShadowView {
		/**
		 * Fills the whole canvas with red, so any pixel left un-red shows where the control's clip
		 * kept native drawing out.
		 */
		@Implementation protected void nativeOnDraw(long p, Canvas canvas) { canvas.drawColor(Color.RED); calls.add("draw " + p); }
		/**
		 * Records the masked action and the pointer count, so "touch 7 2 1" is a one-finger move
		 * for pointer tag 7.
		 */
		@Implementation protected void nativeOnTouch(long p, MotionEvent e) { calls.add("touch " + p + " " + e.getActionMasked() + " " + e.getPointerCount()); }
		/**
		 * Records the unmasked action; ACTION_SCROLL is 8, hence "mouse 7 8". Returning true makes
		 * the dispatch report the event as handled.
		 */
		@Implementation protected boolean nativeOnGenericMotionEvent(long p, MotionEvent e) { calls.add("mouse " + p + " " + e.getAction()); return true; }
		@Implementation protected void nativeOnSizeChanged(long p) { calls.add("size " + p); }
		@Implementation protected void nativeOnRequestLayout(long p, int w, int h) { calls.add("layout " + p + " " + w + "x" + h); }
	}

	@Implements(LJNativeOnGestureListener.class)
	public static class ShadowGestures {
		/**
		 * ArrayList.add always returns true, so each boolean shadow here tells its caller that the
		 * gesture was consumed.
		 */
		@Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { return calls.add("scrollBegin " + p + " " + x + "," + y); }
		@Implementation protected void nativeOnScrollEnd(long p) { calls.add("scrollEnd " + p); }
		/**
		 * The recorded points are the two positions passed and n is the pointer count; dx and dy
		 * are not recorded.
		 */
		@Implementation protected boolean nativeOnScroll(long p, float x1, float y1, float x2, float y2, float dx, float dy, int n) { return calls.add("scroll " + p + " " + x1 + "," + y1 + ">" + x2 + "," + y2 + " " + n); }
		@Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return calls.add("tap " + p + " " + x + "," + y); }
		@Implementation protected void nativeOnLongPress(long p, float x, float y) { calls.add("longPress " + p + " " + x + "," + y); }
		@Implementation protected boolean nativeOnDoubleTap(long p, float x, float y) { return calls.add("doubleTap " + p + " " + x + "," + y); }
	}

	@Implements(LJNativeOnScaleGestureListener.class)
	public static class ShadowScale {
		@Implementation protected boolean nativeOnScaleBegin(long p, float x, float y) { return calls.add("scaleBegin " + p + " " + x + "," + y); }
		@Implementation protected void nativeOnScaleEnd(long p) { calls.add("scaleEnd " + p); }
		/**
		 * f is the scale factor and bHorizontal is the pinch direction, both recorded as passed.
		 */
		@Implementation protected boolean nativeOnScale(long p, float x, float y, float f, boolean bHorizontal) { return calls.add("scale " + p + " " + x + "," + y + " " + f + " " + bHorizontal); }
	}

	@Implements(LJOpenGLControl.class)
	public static class ShadowGL extends ShadowSurfaceView {
		@Implementation protected void nativeOnTouch(long p, MotionEvent e) { calls.add("glTouch " + p + " " + e.getActionMasked()); }
		/**
		 * Records the pointer count the control reports; the tests show it arrives ahead of the
		 * touch that changes it.
		 */
		@Implementation protected void nativeUpdatePointerCount(long p, int n) { calls.add("glCount " + p + " " + n); }
		@Implementation protected void nativeOnSurfaceChanged(long p) { calls.add("glChanged " + p); }
	}

	@Implements(LJOpenGLRenderer.class)
	public static class ShadowRenderer {
		/**
		 * Records the renderer's id at the time of the call; a renderer created before
		 * SetControlID records 0.
		 */
		@Implementation protected void nativeOnSurfaceCreated(long p) { calls.add("glrCreated " + p); }
		@Implementation protected void nativeOnSurfaceChanged(long p, int w, int h) { calls.add("glrChanged " + p + " " + w + "x" + h); }
		@Implementation protected void nativeOnDraw(long p) { calls.add("glrDraw " + p); }
	}

	@Implements(LJOnGestureListener.class)
	public static class ShadowLayoutGestures {
		@Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { return calls.add("onScrollBegin " + p + " " + x + "," + y); }
		@Implementation protected void nativeOnScrollEnd(long p) { calls.add("onScrollEnd " + p); }
		@Implementation protected boolean nativeOnScroll(long p, float x1, float y1, float x2, float y2, float dx, float dy) { return calls.add("onScroll " + p + " " + x1 + "," + y1 + ">" + x2 + "," + y2); }
		@Implementation protected boolean nativeOnSingleTapConfirmed(long p, float x, float y) { return calls.add("onTap " + p + " " + x + "," + y); }
		@Implementation protected void nativeOnLongPress(long p, float x, float y) { calls.add("onLongPress " + p + " " + x + "," + y); }
	}

	@Implements(LJOnControlGestureListener.class)
	public static class ShadowControlGestures {
		@Implementation protected void nativeOnLongPress(long p, int iCmd, float x, float y) { calls.add("onControlLongPress " + p + " " + iCmd + " " + x + "," + y); }
	}

	/** A touch with one pointer per x,y pair, timed now; a DOWN starts a new gesture. */
	static MotionEvent ev(int action, float... xy) {
		// One pointer per x,y pair; integer division drops an odd trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids run from 0 upward, so each pointer's id equals its index in the event.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long lNow = SystemClock.uptimeMillis();
		// Only a DOWN starts a new down time. Pointer downs, moves and ups stay inside the current
		// gesture.
		if (action == DOWN) lDownTime = lNow;
		// Arguments after coords are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, a touchscreen source and flags 0.
		return MotionEvent.obtain(lDownTime, lNow, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	static boolean send(View view, int action, float... xy) {
		// Returns whether the view consumed the event, which the tests use to see a refused touch.
		return view.dispatchTouchEvent(ev(action, xy));
	}

	static void idle(long lMs) {
		// Moves the main looper's clock forward and runs every task due by then, including posted
		// touches and gesture detector timeouts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMs));
	}

	/** The native calls so far that start with one of the '|'-separated names, joined by '|'; clears the record. */
	static String take(String szNames) {
		StringBuilder sb = new StringBuilder();
		// Each record must start with one of the names followed by a space. "scroll\\w*" matches
		// scrollBegin, scroll and scrollEnd but not scale, and ".*" matches every record.
		for (String s : calls) if (s.matches("(" + szNames + ") .*")) sb.append(sb.length() > 0 ? "|" : "").append(s);
		calls.clear();
		return sb.toString();
	}

	/** A paint control as the native core makes one: window 5, pointer tag 7, gesture handlers 9 and 8. */
	static LJPaintControl paintControl(ViewGroup parent, ViewGroup.LayoutParams params) {
		LJPaintControl control = new LJPaintControl(parent.getContext());
		control.InitPaintControl(5);
		// The Long tag is the pointer each native call carries, which is why the records read
		// "touch 7", "draw 7" and "size 7".
		control.setTag(R.id.PAINT_CONTROL_PTR_KEY, 7L);
		control.setGestureListener(new LJNativeOnGestureListener(9));
		parent.addView(control, params);
		control.setScaleGestureListener(new LJNativeOnScaleGestureListener(8));
		// Lets layout run, so the first size change is recorded before the helper returns.
		idle(20);
		return control;
	}

	LJNativeActivity activity;
	ViewGroup root;

	@Before
	public void start() throws Exception {
		activity = Start.launch().get();
		// Tests add their views to this root; the layout-listener test casts it to
		// LJAbsoluteLayout.
		root = (ViewGroup) LJNativeActivity.mDefaultView;
		// The rapid-tap time is kept across tests, while the clock starts again
		LJPaintControl.lLastTapTime = 0;
		// Lets launch tasks finish and the rapid-tap window pass before the record is cleared.
		idle(500);
		calls.clear();
	}

	@Test
	public void paintControlDrawsInPolygonAndSendsTouchesToNative() {
		LJPaintControl control = paintControl(root, new AbsoluteLayout.LayoutParams(200, 200, 0, 0));
		// The first layout reports the size once, with the pointer tag only.
		assertEquals("size 7", take("size"));
		control.setLayoutParams(new AbsoluteLayout.LayoutParams(200, 190, 0, 0));
		// A new height of 190 reaches native as a layout request carrying the new size.
		assertEquals("layout 7 200x190", take("layout"));

		// The native drawing fills the canvas; the polygon (the upper left half) limits it
		Path path = new Path();
		// A triangle with corners (0,0), (200,0) and (0,200). (20,20) lies inside it; (180,170)
		// lies outside, since 180+170 > 200.
		path.moveTo(0, 0);
		path.lineTo(200, 0);
		path.lineTo(0, 200);
		path.close();
		control.setPolygonRegion(path);
		control.setPolygonBounded(true);
		// The bitmap is 190 high to match the control's new height.
		Bitmap bitmap = Bitmap.createBitmap(200, 190, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		assertEquals("draw 7", take("draw"));
		assertEquals(Color.RED, bitmap.getPixel(20, 20));
		assertNotEquals(Color.RED, bitmap.getPixel(180, 170));

		// Down and up are posted, a one-finger move goes at once; capture keeps the parent from intercepting
		control.setCapture(true);
		send(root, DOWN, 20, 20);
		// With capture on, the control asks its parent not to intercept, and the root's shadow
		// records that.
		assertTrue(shadowOf(root).getDisallowInterceptTouchEvent());
		// Nothing yet, since the down is posted; idle(0) runs it, and it is recorded as action 0
		// with 1 pointer.
		assertEquals("", take("touch"));
		idle(0);
		assertEquals("touch 7 0 1", take("touch"));
		send(root, MOVE, 22, 21);
		// The move is recorded without idling: action 2, one pointer.
		assertEquals("touch 7 2 1", take("touch"));
		send(root, UP, 22, 21);
		idle(0);
		assertEquals("touch 7 1 1", take("touch"));

		// A second down within the rapid-tap time is dropped, a later one goes through
		idle(100);
		// This down comes within the rapid-tap time of the last tap, so it is dropped; only its up
		// is recorded below.
		send(root, DOWN, 180, 180);
		send(root, UP, 180, 180);
		idle(100);
		assertEquals("touch 7 1 1", take("touch"));
		// After 500 ms more, a new down is outside the rapid-tap time and is recorded again.
		idle(500);
		send(root, DOWN, 20, 20);
		idle(0);
		assertEquals("touch 7 0 1", take("touch"));

		// A mouse wheel reaches the native side
		MotionEvent wheel = ev(MotionEvent.ACTION_SCROLL, 30, 30);
		// A mouse source sends the event down the generic-motion path, not the touch path.
		wheel.setSource(InputDevice.SOURCE_MOUSE);
		assertTrue(root.dispatchGenericMotionEvent(wheel));
		assertEquals("mouse 7 8", take("mouse"));
	}

	@Test
	public void paintControlReachesNativeOnlyWhenReady() {
		// Without InitPaintControl nothing reaches native, and the touch is refused
		LJPaintControl control = new LJPaintControl(activity);
		control.setTag(R.id.PAINT_CONTROL_PTR_KEY, 7L);
		root.addView(control, new AbsoluteLayout.LayoutParams(100, 100, 0, 0));
		idle(20);
		// Without InitPaintControl the dispatch returns false. The ".*" take below shows that draw
		// and size were not recorded either.
		assertFalse(send(control, DOWN, 10, 10));
		control.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		idle(0);
		assertEquals("", take(".*"));
		// Without a gesture listener a tap still reaches native
		control = new LJPaintControl(activity);
		control.InitPaintControl(5);
		control.setTag(R.id.PAINT_CONTROL_PTR_KEY, 7L);
		root.addView(control, new AbsoluteLayout.LayoutParams(100, 100, 0, 0));
		send(control, DOWN, 10, 10);
		send(control, UP, 10, 10);
		idle(0);
		// No gesture listener is set here, yet both the posted down and up reach native.
		assertEquals("touch 7 0 1|touch 7 1 1", take("touch"));
		// Lets the rapid-tap time pass before the next control is tapped.
		idle(500);

		// A disabled control refuses touches; a two-finger move is left to the gesture detectors
		control = paintControl(root, new AbsoluteLayout.LayoutParams(100, 100, 0, 0));
		calls.clear();
		control.setEnabled(false);
		// While disabled the control refuses the touch, so dispatch returns false.
		assertFalse(send(control, DOWN, 10, 10));
		control.setEnabled(true);
		send(root, DOWN, 10, 10);
		send(root, PDOWN, 10, 10, 60, 60);
		send(root, MOVE, 10, 11, 60, 61);
		idle(0);
		// Only the first down is recorded; the pointer down and the two-finger move produce no
		// touch records.
		assertEquals("touch 7 0 1", take("touch"));
	}

	@Test
	public void paintControlGesturesReachNative() {
		LJPaintControl control = paintControl(root, new AbsoluteLayout.LayoutParams(400, 400, 0, 0));
		// Scroll: begin, scroll with one finger, end on the finger's lift
		send(root, DOWN, 50, 50);
		send(root, MOVE, 50, 120);
		send(root, UP, 50, 120);
		// The begin carries the current point (50,120), not the down point. The scroll goes from
		// the down point to the current point with one finger, and the lift ends it.
		assertEquals("scrollBegin 9 50.0,120.0|scroll 9 50.0,50.0>50.0,120.0 1|scrollEnd 9", take("scroll\\w*"));
		// A confirmed single tap, a long press, a double tap
		idle(500);
		send(root, DOWN, 60, 60);
		send(root, UP, 60, 60);
		// 400 ms with no second tap confirms the single tap at 60,60.
		idle(400);
		send(root, DOWN, 70, 70);
		// Holding 600 ms without lifting passes the long-press timeout.
		idle(600);
		send(root, UP, 70, 70);
		idle(500);
		send(root, DOWN, 80, 80);
		send(root, UP, 80, 80);
		// A second down 50 ms after the first tap makes a double tap at 80,80.
		idle(50);
		send(root, DOWN, 80, 80);
		idle(0);
		send(root, UP, 80, 80);
		idle(400);
		assertEquals("tap 9 60.0,60.0|longPress 9 70.0,70.0|doubleTap 9 80.0,80.0", take("tap|longPress|doubleTap"));

		// A pinch: begin at its focus, scale (wider apart sideways: horizontal), end
		send(root, DOWN, 100, 100);
		// Fingers at x 100 and 300 are 200 apart. The moves spread them to 300 apart (midpoint
		// 200) and then 450 apart (midpoint 225).
		send(root, PDOWN, 100, 100, 300, 100);
		send(root, MOVE, 50, 100, 350, 100);
		send(root, MOVE, 0, 100, 450, 100);
		send(root, PUP, 0, 100, 450, 100);
		send(root, UP, 0, 100);
		// The recorded focus stays 200,100 through the pinch. The factors are 1.0 and then 1.5,
		// which is 450 over 300. true marks a sideways spread.
		assertEquals("scaleBegin 8 200.0,100.0|scale 8 200.0,100.0 1.0 true|scale 8 200.0,100.0 1.5 true|scaleEnd 8", take("scale\\w*"));
		// Destroyed during a pinch, the handler hears no more of it, nor of the next pinch
		LJNativeOnScaleGestureListener scale = new LJNativeOnScaleGestureListener(8);
		control.setScaleGestureListener(scale);
		for (int i = 0; i < 2; i++) {
			send(root, DOWN, 100, 100);
			send(root, PDOWN, 100, 100, 300, 100);
			send(root, MOVE, 50, 100, 350, 100);
			// Destroyed after the first move of each round: the first round yields only its begin
			// and one scale, and the second round, started after Destroy, yields nothing.
			scale.Destroy();
			send(root, PUP, 50, 100, 350, 100);
			send(root, UP, 50, 100);
		}
		assertEquals("scaleBegin 8 200.0,100.0|scale 8 200.0,100.0 1.0 true", take("scale\\w*"));

		// Two-finger-only scrolling: one finger moves are plain touches, two fingers moving alike scroll
		control.EnableTwoFingerPanGesture(true);
		idle(500);
		calls.clear();
		send(root, DOWN, 100, 100);
		idle(0);
		send(root, MOVE, 100, 160);
		// With two-finger panning on, a one-finger move is sent as a plain touch (down, then
		// move), and no scroll starts.
		assertEquals("touch 7 0 1|touch 7 2 1", take("scroll\\w*|touch"));
		send(root, PDOWN, 100, 160, 200, 160);
		MotionEvent move = ev(MOVE, 100, 160, 200, 160);
		MotionEvent.PointerCoords[] to = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		to[0].x = 130;
		to[0].y = 160;
		to[1].x = 230;
		to[1].y = 160;
		// The batch turns the event into a move with history: the old positions 100/200,160 become
		// history and the current ones are 130/230,160, so both fingers move 30 right together.
		move.addBatch(SystemClock.uptimeMillis(), to, 0);
		root.dispatchTouchEvent(move);
		// The scroll starts at the first finger's current point, 130,160, and runs from the
		// gesture's down point, 100,100, with 2 pointers.
		assertEquals("scrollBegin 9 130.0,160.0|scroll 9 100.0,100.0>130.0,160.0 2", take("scroll\\w*"));
	}

	@Test
	public void pinchInsideScrollViewGoesThroughTheScrollView() {
		// The scroll view takes the vertical drag from the control, yet the pinch reaches native
		LJScrollView scrollView = new LJScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		scrollView.addView(content);
		root.addView(scrollView, new AbsoluteLayout.LayoutParams(300, 300, 0, 0));
		// The content is taller than the 300-high scroll view, so the scroll view has a vertical
		// drag it could take.
		paintControl(content, new LinearLayout.LayoutParams(300, 900));
		send(root, DOWN, 100, 50);
		send(root, PDOWN, 100, 50, 100, 250);
		// Fingers at y 50 and 250 have focus 100,150 and span 200. The first move widens the span
		// to 250 and the second to 375.
		send(root, MOVE, 100, 25, 100, 275);
		send(root, MOVE, 100, 0, 100, 375);
		// The factors are 1.0 and then 375/250 = 1.5, with the focus kept at 100,150. false marks
		// a vertical spread.
		assertEquals("scaleBegin 8 100.0,150.0|scale 8 100.0,150.0 1.0 false|scale 8 100.0,150.0 1.5 false", take("scale\\w*"));
	}

	@Test
	public void openGLControlAndRendererReachNative() {
		LJOpenGLControl control = new LJOpenGLControl(activity);
		control.InitPaintControl(5);
		control.setTag(R.id.PAINT_CONTROL_PTR_KEY, 7L);
		root.addView(control, new AbsoluteLayout.LayoutParams(200, 200, 0, 0));
		idle(20);
		// Robolectric has no EGL (surfaceCreated and surfaceDestroyed cannot run); without a surface painting does nothing
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) control.getHolder();
		control.startPaint();
		control.endPaint();
		// The surface change reaches native with the pointer tag only; the earlier startPaint and
		// endPaint left no record.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 200, 100);
		assertEquals("glChanged 7", take("gl\\w*"));

		// Touches: the pointer count first; down posted, move at once; a second finger is not taken
		send(root, DOWN, 10, 10);
		// The pointer count is recorded at once on dispatch, before the posted down runs.
		assertEquals("glCount 7 1", take("gl\\w*"));
		idle(0);
		assertEquals("glTouch 7 0", take("gl\\w*"));
		send(root, MOVE, 12, 10);
		// The pointer down sent straight to the control returns false. It records the new count of
		// 2 but no glTouch.
		assertFalse(control.dispatchTouchEvent(ev(PDOWN, 12, 10, 50, 50)));
		assertEquals("glCount 7 1|glTouch 7 2|glCount 7 2", take("gl\\w*"));

		// The renderer, as the GL thread calls it: frames wait for the control id
		LJOpenGLRenderer renderer = new LJOpenGLRenderer();
		// The shadows ignore the GL arguments, so null is passed.
		renderer.onSurfaceCreated(null, null);
		// This frame comes before SetControlID, and no glrDraw is recorded for it.
		renderer.onDrawFrame(null);
		assertTrue(renderer.isReady());
		renderer.SetControlID(3);
		renderer.onSurfaceChanged(null, 200, 100);
		renderer.onDrawFrame(null);
		// Created with id 0, before SetControlID(3); after it, both the size change and the frame
		// carry 3.
		assertEquals("glrCreated 0|glrChanged 3 200x100|glrDraw 3", take("gl\\w*"));
	}

	@Test
	public void layoutAndControlGestureListenersReportWithTheirPointers() {
		((LJAbsoluteLayout) root).setGestureListener(new LJOnGestureListener(11));
		send(root, DOWN, 50, 50);
		send(root, MOVE, 50, 120);
		send(root, UP, 50, 120);
		idle(500);
		send(root, DOWN, 60, 60);
		send(root, UP, 60, 60);
		idle(400);
		send(root, DOWN, 70, 70);
		idle(600);
		send(root, UP, 70, 70);
		assertEquals("onScrollBegin 11 50.0,120.0|onScroll 11 50.0,50.0>50.0,120.0|onScrollEnd 11|onTap 11 60.0,60.0|onLongPress 11 70.0,70.0", take("on\\w*"));

		// The control listener reports a long press only once its command is set
		LJOnControlGestureListener listener = new LJOnControlGestureListener(12);
		GestureDetector detector = new GestureDetector(activity, listener);
		// This long press happens before a command is set, and nothing is recorded for it.
		detector.onTouchEvent(ev(DOWN, 5, 6));
		idle(600);
		listener.SetLongPressCommand(44);
		// A new DOWN starts a new gesture without an UP, and held for 600 ms it reports command 44
		// at 5,6.
		detector.onTouchEvent(ev(DOWN, 5, 6));
		idle(600);
		assertEquals("onControlLongPress 12 44 5.0,6.0", take("on\\w*"));
	}
}
