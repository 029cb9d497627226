package com.midadex.library;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.midadex.R;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a native window inside the started activity, touches, and a record of native calls. */
class InWindow {
	/**
	 * Shared by every test; open() empties it.
	 */
	static final List<String> calls = new ArrayList<String>();
	static LJNativeActivity activity;

	static void log(String szCall) {
		calls.add(szCall);
	}

	/** Starts the program as Android does. */
	static LJNativeActivity start() throws Exception {
		return activity = Start.launch().get();
	}

	/** Adds a window tagged with pWindow to the started activity, as the native core does, holding the views. */
	static void open(long pWindow, View... views) {
		FrameLayout window = new FrameLayout(activity);
		window.setTag(R.id.LDIALOG_PTR, pWindow);
		for (View v : views)
			window.addView(v, new FrameLayout.LayoutParams(300, 120));
		root().addView(window, new AbsoluteLayout.LayoutParams(600, 600, 0, 0));
		idle();
		// Drops calls made while the window was laid out, so a test sees only its own.
		calls.clear();
	}

	private static AbsoluteLayout root() {
		// The content frame's first child is the activity's absolute-layout root.
		return (AbsoluteLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch of the given action at (x, y) of the view, as the user's finger gives it. */
	static boolean touch(View v, int iAction, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), iAction, x, y, 0);
		boolean b = v.dispatchTouchEvent(ev);
		// Runs work the view posted, such as clicks, before the result is returned.
		idle();
		return b;
	}

	/**
	 * Touches the middle of the view.
	 */
	static boolean tap(View v, int iAction) {
		return touch(v, iAction, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	static boolean shows(Drawable d, int iRes) {
		return d != null && shadowOf(d).getCreatedFromResId() == iRes;
	}
}
