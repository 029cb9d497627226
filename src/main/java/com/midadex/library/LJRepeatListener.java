/*
 * On a press the listener clicks at once and posts repeatRunnable on the main looper. Each run
 * posts itself again before clicking, so clicks go on every iRepeatMs until release or cancel
 * removes it. touchedView keeps the view of the latest press, and that is the view the repeats
 * click.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks on press, then again after the initial delay and every repeat
 * interval while the view is held.
 */
class LJRepeatListener implements View.OnTouchListener {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int iInitialDelayMs;
	private final int iRepeatMs;
	private final View.OnClickListener clickListener;
	private View touchedView;

	/**
	 * The runnable clicks touchedView rather than a captured view, so it always repeats the view
	 * that was pressed last.
	 */
	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, iRepeatMs);
			clickListener.onClick(touchedView);
		}
	};

	LJRepeatListener(int _iInitialDelayMs, int _iRepeatMs, View.OnClickListener _clickListener) {
		iInitialDelayMs = _iInitialDelayMs;
		iRepeatMs = _iRepeatMs;
		clickListener = _clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedView = view;
			// Removing any pending run first stops a second press from starting a second repeat
			// chain beside the first.
			handler.removeCallbacks(repeatRunnable);
			handler.postDelayed(repeatRunnable, iInitialDelayMs);
			view.setPressed(true);
			clickListener.onClick(view);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeatRunnable);
			view.setPressed(false);
			return true;
		}
		// Moves and any other actions are left for the view to handle.
		return false;
	}
}
