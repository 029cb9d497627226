/*
 * Robolectric tests drive the library's custom widgets inside a launched LJNativeActivity and
 * check their view state together with the native callbacks they make. The five shadow classes
 * replace native methods with bodies that append a short text line to the static calls list. Each
 * test can then compare that list with the expected order of reports. Before each test, start
 * clears the list, launches the activity and adds a 480 by 800 RelativeLayout to its default view.
 * The helpers add, scroller, drag and ev build views and synthetic touch streams on that layout,
 * and idle runs queued main-looper work that many checks must wait for.
 */
package com.midadex.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pull-down list, scroll views, pager, snackbar, popup menu and tool bar, run inside the started LJNativeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJControlsTest.SPull.class, LJControlsTest.SScroll.class, LJControlsTest.SSnack.class,
		LJControlsTest.SMenuItem.class, LJControlsTest.SMenu.class})
public class LJControlsTest {
	// Static so the shadow methods, which hold no reference to the test, can write to it; it
	// therefore outlives each test and has to be cleared in start.
	static final List<String> calls = new ArrayList<String>();

	// Extends ShadowAbsSpinner so the spinner's other shadowed behaviour stays in place while only
	// the drop-down report is replaced; each line holds the command, then the window pointer.
	@Implements(LJPullDownList.class)
	public static class SPull extends ShadowAbsSpinner {
		@Implementation protected void nativeOnDropDownEvent(int iCmd, long p) { calls.add("drop " + iCmd + " " + p); }
	}
	// Records pointer, command and the new x and y; the old-position arguments are ignored.
	@Implements(LJNativeOnScrollChangeListener.class)
	public static class SScroll {
		@Implementation protected void nativeOnScrollChange(long p, int iCmd, int x, int y, int ox, int oy) { calls.add("scroll " + p + " " + iCmd + " " + x + " " + y); }
	}
	// Records only the command of the clicked button.
	@Implements(LJSnackbar.class)
	public static class SSnack extends ShadowView {
		@Implementation protected void nativeOnButtonClicked(int iCmd) { calls.add("snack " + iCmd); }
	}
	// Returns true, so the click counts as consumed.
	@Implements(LJNativeOnMenuItemClickListener.class)
	public static class SMenuItem {
		@Implementation protected boolean nativeOnMenuItemClick(long p, int id) { calls.add("item " + p + " " + id); return true; }
	}
	// The clicked view is ignored; only pointer and menu id are recorded.
	@Implements(LJNativeOnMenuClickListener.class)
	public static class SMenu {
		@Implementation protected void nativeOnMenuClick(View v, long p, int id) { calls.add("menu " + p + " " + id); }
	}

	ActivityController<LJNativeActivity> ctl;
	LJNativeActivity activity;
	// Parent of every view a test adds; its tag holds pointer 42.
	RelativeLayout window;

	/** The native core's window: a layout tagged with its pointer on the root view. */
	@Before
	public void start() throws Exception {
		// Cleared before launch so entries left by an earlier test do not leak into this one.
		calls.clear();
		ctl = Start.launch();
		activity = ctl.get();
		window = new RelativeLayout(activity);
		// The tag is a long, 42L; the window then takes a 480 by 800 slot at 0,0 in the activity's
		// default view.
		window.setTag(R.id.LDIALOG_PTR, 42L);
		((ViewGroup) LJNativeActivity.mDefaultView).addView(window, new AbsoluteLayout.LayoutParams(480, 800, 0, 0));
	}

	<T extends View> T add(T v, int iW, int iH) {
		// Gives the view a fixed size in the window and runs the looper so layout and posted work
		// finish before the caller inspects it; the same view is returned so calls can be nested,
		// as in scroller(new ...).
		window.addView(v, new RelativeLayout.LayoutParams(iW, iH));
		idle();
		return v;
	}

	// Runs every task already due on the paused main looper without moving its clock; timed tasks
	// need idleFor instead, as the snackbar tests use.
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger-down event, then moves of 40 px a step with the given number of fingers. */
	static void drag(View v, int nFingers, int iDx, int iDy) {
		// The first finger goes down at 150,150.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 0, 0));
		// For two fingers the second pointer, its index 1 shifted into the action, goes down at
		// 180,150 before any move.
		if (nFingers == 2)
			v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, 0));
		// Moves 1 to 4 shift every pointer by i times the step, so iDy -40 puts the fingers at y
		// 110, 70, 30 and -10, 160 px in all; no up event follows, so each drag ends mid-gesture.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, nFingers, i * iDx, i * iDy));
	}

	// Builds one touch event with n finger pointers, ids 0 to n-1; pointer i sits at x 150 + 30i +
	// iDx and y 150 + iDy, so n = 2 with iDx = -40 gives x 110 and 140. Event and down times are
	// 0, precision is 1 and the source is the touchscreen.
	static MotionEvent ev(int iAction, int n, int iDx, int iDy) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = 150 + 30 * i + iDx;
			pc[i].y = 150 + iDy;
		}
		return MotionEvent.obtain(0, 0, iAction, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	// An attribute set with a single attribute, read by the widgets' two-argument constructors,
	// for example touchenabled set to "false".
	static AttributeSet attrs(int iAttr, String szValue) {
		return Robolectric.buildAttributeSet().addAttribute(iAttr, szValue).build();
	}

	/** Adds the scroll view with content far larger than itself. */
	<T extends ViewGroup> T scroller(T sv) {
		add(sv, 300, 300);
		View content = new View(activity);
		// A 3000 px minimum on both sides, ten times the 300 px view, leaves room to scroll in
		// either direction for every test drag.
		content.setMinimumWidth(3000);
		content.setMinimumHeight(3000);
		sv.addView(content);
		idle();
		return sv;
	}

	@Test
	public void pullDownListReportsOpenedAndClosed() {
		LJPullDownList list = new LJPullDownList(activity, Spinner.MODE_DROPDOWN);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] {"A", "B"}));
		// Pointer 42 rides along on every drop-down report.
		list.setWindowPointer(42);
		// Command 11 for opening and 12 for closing are set before the list is shown.
		list.handleDropDownOpened(11);
		list.handleDropDownClosed(12);
		add(list, 200, 60);
		View root = activity.getWindow().getDecorView();

		// Focus arriving while the list is closed reports nothing.
		root.dispatchWindowFocusChanged(true);
		assertTrue(calls.isEmpty());
		list.performClick();
		idle();
		assertTrue(list.isDropDownOpened());
		// Losing and regaining window focus around the open popup is read as the list closing, so
		// it is no longer open afterwards.
		root.dispatchWindowFocusChanged(false);
		root.dispatchWindowFocusChanged(true);
		assertFalse(list.isDropDownOpened());
		// command 0 sends nothing
		list.handleDropDownOpened(0);
		list.performClick();
		root.dispatchWindowFocusChanged(true);
		// One open report with 11 and two close reports with 12: the second opening used command 0
		// and was not reported, but its closing still was.
		assertEquals(asList("drop 11 42", "drop 12 42", "drop 12 42"), calls);
	}

	@Test
	public void scrollViewsTakeLayoutAttributesTouchOffTwoFingerPanAndZoom() {
		// Touch turned off by attribute: an upward drag of 160 px leaves this vertical view at 0,
		// and a leftward one leaves the horizontal view below at 0.
		LJScrollView off = scroller(new LJScrollView(activity, attrs(R.attr.touchenabled, "false")));
		drag(off, 1, 0, -40);
		assertEquals(0, off.getScrollY());
		LJHorizontalScrollView hOff = scroller(new LJHorizontalScrollView(activity, attrs(R.attr.touchenabled, "false")));
		drag(hOff, 1, -40, 0);
		assertEquals(0, hOff.getScrollX());

		// In two-finger mode a single finger does not scroll, while the same drag with two fingers
		// does.
		LJScrollView two = scroller(new LJScrollView(activity, attrs(R.attr.twofingerscrollenabled, "true")));
		drag(two, 1, 0, -40);
		assertEquals(0, two.getScrollY());
		drag(two, 2, 0, -40);
		assertTrue(two.getScrollY() > 0);

		// two-finger mode set by the native core reaches the horizontal view's paint control layout
		LJHorizontalScrollView hTwo = add(new LJHorizontalScrollView(activity), 300, 300);
		RelativeLayout content = new RelativeLayout(activity);
		// A 3000 px wide paint control inside a plain layout gives the horizontal view its scroll
		// range.
		content.addView(new LJPaintControl(activity), new RelativeLayout.LayoutParams(3000, 300));
		hTwo.addView(content);
		idle();
		// Here the mode is turned on after construction rather than by attribute.
		hTwo.EnableTwoFingerPanGesture(true);
		drag(hTwo, 1, -40, 0);
		assertEquals(0, hTwo.getScrollX());
		drag(hTwo, 2, -40, 0);
		assertTrue(hTwo.getScrollX() > 0);

		// with zoom off a drag on the window still scrolls the view
		LJScrollView noZoom = scroller(new LJScrollView(activity, attrs(R.attr.zoomenabled, "false")));
		// Views added without layout rules overlap at the window's top-left, and a ViewGroup
		// offers touches to its last child first, so this drag at 150,150 reaches noZoom.
		drag(window, 1, 0, -40);
		assertTrue(noZoom.getScrollY() > 0);
		noZoom.EnableZoom(true);
		// Once zoom is turned back on, the view consumes the down event itself.
		assertTrue(noZoom.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 0, 0)));
	}

	@Test
	public void scrollViewSizesPaintControlScrollsToYAndReportsScrolls() {
		// The paintcontrol attribute makes the view size a paint control inside its content.
		LJScrollView sv = add(new LJScrollView(activity, attrs(R.attr.paintcontrol, "true")), 100, 100);
		LinearLayout outer = new LinearLayout(activity);
		FrameLayout inner = new FrameLayout(activity);
		LJPaintControl paint = new LJPaintControl(activity);
		inner.addView(paint, new FrameLayout.LayoutParams(10, 3000));
		outer.addView(inner);
		sv.addView(outer);
		idle();
		// Changing the scroll view's layout params to 300 by 250 gives the paint control, two
		// layouts below it, the same width and height.
		sv.setLayoutParams(new RelativeLayout.LayoutParams(300, 250));
		assertEquals(300, paint.getLayoutParams().width);
		assertEquals(250, paint.getLayoutParams().height);

		LJScrollView list = scroller(new LJScrollView(activity));
		LJNativeOnScrollChangeListener report = new LJNativeOnScrollChangeListener(42);
		// Command 5 is set explicitly; the horizontal view's listener below gets none and reports
		// -1.
		report.setCommandId(5);
		list.setOnScrollChangeListener(report);
		// The scroll is posted: the position stays 0 until the looper runs.
		list.scrollToY(500);
		assertEquals(0, list.getScrollY());
		idle();
		assertEquals(500, list.getScrollY());
		LJHorizontalScrollView h = scroller(new LJHorizontalScrollView(activity));
		h.setOnScrollChangeListener(new LJNativeOnScrollChangeListener(43));
		// scrollTo reports straight away, with no looper run before the check; the list holds
		// exactly these two reports.
		h.scrollTo(70, 0);
		assertEquals(asList("scroll 42 5 0 500", "scroll 43 -1 70 0"), calls);
	}

	@Test
	public void pagerButtonsPageItsScrollView() {
		LJPagerView pager = new LJPagerView(activity);
		((ViewGroup) pager.getInnerView()).addView(new View(activity), new LinearLayout.LayoutParams(300, 3000));
		// A 3000 px tall child inside a 400 px pager gives the inner scroll view room for several
		// pages.
		add(pager, 300, 400);
		LJScrollView sv = pager.findViewById(R.id.verticallPager);

		pager.findViewById(R.id.verticallPagerDown).performClick();
		idle();
		int iDown = sv.getScrollY();
		assertTrue(iDown > 0);
		pager.findViewById(R.id.verticallPagerDown).performClick();
		idle();
		assertTrue(sv.getScrollY() > iDown);
		pager.findViewById(R.id.verticallPagerUp).performClick();
		idle();
		// Up after two downs lands back on the first down's position, so both buttons move by the
		// same step.
		assertEquals(iDown, sv.getScrollY());
	}

	@Test
	public void snackbarShowsMessageAndButtonsForItsTimeAndReportsButton() {
		// Message, then the first button's text and command, then the second's.
		LJSnackbar bar = LJSnackbar.make(activity, "Saved", "Undo", 21, "Open", 22);
		bar.show(3000);
		idle();
		assertTrue(bar.relativeLayout.isAttachedToWindow());
		assertEquals("Saved", bar.textViewMessage.getText().toString());
		assertEquals(View.VISIBLE, bar.btn2.getVisibility());
		// idleFor advances the looper clock, so the timed hide runs once the 3000 ms passed to
		// show have elapsed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(bar.relativeLayout.isAttachedToWindow());

		// LENGTH_INDEFINITE sets no timeout: the bar is still attached after a minute.
		bar.show(LJSnackbar.LENGTH_INDEFINITE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(bar.relativeLayout.isAttachedToWindow());
		// Clicking the second button closes the bar and reports its command 22, the only entry in
		// calls.
		bar.btn2.performClick();
		assertFalse(bar.relativeLayout.isAttachedToWindow());
		assertEquals(asList("snack 22"), calls);
	}

	@Test
	public void snackbarHidesEmptyPartsAndKeepsShortLongTimesAndCloses() {
		// Empty message, null first text and empty second text: every part is hidden.
		LJSnackbar bar = LJSnackbar.make(activity, "", null, 21, "", 22);
		assertEquals(View.GONE, bar.textViewMessage.getVisibility());
		assertEquals(View.GONE, bar.btn1.getVisibility());
		assertEquals(View.GONE, bar.btn2.getVisibility());
		// Pairs of show argument and expected lifetime in ms: LENGTH_LONG lasts 20000,
		// LENGTH_SHORT 10000, and a negative value such as -5 also 10000.
		int[][] times = {{LJSnackbar.LENGTH_LONG, 20000}, {LJSnackbar.LENGTH_SHORT, 10000}, {-5, 10000}};
		for (int[] t : times) {
			bar.show(t[0]);
			// The bar must survive until one millisecond short of its time and be gone once that
			// last millisecond passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t[1] - 1));
			assertTrue(bar.relativeLayout.isAttachedToWindow());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertFalse(bar.relativeLayout.isAttachedToWindow());
		}
		// Showing twice in a row is accepted; the close button then removes the bar without any
		// native report, unlike the command buttons.
		bar.show(LJSnackbar.LENGTH_INDEFINITE);
		bar.show(LJSnackbar.LENGTH_INDEFINITE);
		bar.btnClose.performClick();
		assertFalse(bar.relativeLayout.isAttachedToWindow());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void popupMenuReportsChoiceKeepsOneOpenAndClosesOnRotation() {
		View anchor = add(new View(activity), 100, 50);
		// Clicking the anchor reports pointer 42 and menu id 33 at once.
		anchor.setOnClickListener(new LJNativeOnMenuClickListener(42, 33));
		anchor.performClick();
		LJPopupMenu first = new LJPopupMenu(activity, anchor);
		first.getMenu().add(0, 31, 0, "Copy");
		first.setOnMenuItemClickListener(new LJNativeOnMenuItemClickListener(42));
		first.show();
		// The item report is posted, so it appears only after the looper runs, behind the menu
		// report.
		first.getMenu().performIdentifierAction(31, 0);
		assertEquals(asList("menu 42 33"), calls);
		idle();
		assertEquals(asList("menu 42 33", "item 42 31"), calls);

		LJPopupMenu second = new LJPopupMenu(activity, anchor);
		second.getMenu().add(0, 32, 0, "Paste");
		second.show();
		// Showing a second popup closes the first, so one stays open at a time.
		assertFalse(shadowOf(first).isShowing());
		// shown again after an outside touch closed it, it stays open
		second.show();
		assertTrue(shadowOf(second).isShowing());
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation alone leaves the popup showing.
		ctl.configurationChange(land);
		idle();
		assertTrue(shadowOf(second).isShowing());
		// the native core lays its window out again for the new orientation
		anchor.requestLayout();
		idle();
		assertFalse(shadowOf(second).isShowing());
	}

	// Button whose measured width is its content width plus its left and right padding, at a fixed
	// height of 40; with 50 px side padding, content 60 gives 160.
	static View button(LJNativeActivity activity, final int iContent) {
		View view = new View(activity) {
			@Override
			protected void onMeasure(int iW, int iH) {
				setMeasuredDimension(iContent + getPaddingLeft() + getPaddingRight(), 40);
			}
		};
		view.setPadding(50, 5, 50, 5);
		return view;
	}

	@Test
	public void toolBarShrinksChildrenSidePaddingToFit() {
		LJToolBar bar = new LJToolBar(activity);
		for (int i = 0; i < 3; i++)
			bar.addView(button(activity, 60), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		add(bar, 300, 50);
		idle();
		for (int i = 0; i < 3; i++) {
			View child = bar.getChildAt(i);
			// Three buttons of 160 need 480 px in a 300 px bar; side padding p with 3 × (60 + 2p)
			// = 300 gives p = 20 and width 100, while top and bottom padding keep 5.
			assertEquals(asList(20, 5, 20, 100), asList(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), child.getWidth()));
		}
	}

	@Test
	public void toolBarKeepsMinimumPaddingAndLeavesFittingChildren() {
		LJToolBar tight = new LJToolBar(activity);
		LJToolBar roomy = new LJToolBar(activity);
		for (int i = 0; i < 3; i++) {
			tight.addView(button(activity, 120), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			roomy.addView(button(activity, 0), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		add(tight, 300, 50);
		add(roomy, 300, 50);
		for (int i = 0; i < 3; i++) {
			// Content 120 would need p = -10 to fit, so side padding stops at a 2 px minimum;
			// content 0 gives 3 × 100 = 300, which already fits, so its 50 px padding is left.
			assertEquals(2, tight.getChildAt(i).getPaddingLeft());
			assertEquals(50, roomy.getChildAt(i).getPaddingRight());
		}
	}
}
