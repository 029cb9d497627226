/*
 * Checks that each posted runnable, handler and layout listener of the library calls its native
 * hook only when the main looper runs it. Every shadow below replaces one native hook and appends
 * its arguments to the call list shared with LJNativeActivityTest, so the test posts all
 * callbacks, runs the paused looper and compares the recorded strings. The two timers are checked
 * on their own after 50 ms, then once more after Destroy to show that a destroyed timer's run
 * reports nothing.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LJPostedCallbacksTest.ShadowCommand.class, LJPostedCallbacksTest.ShadowMessage.class,
		LJPostedCallbacksTest.ShadowLayoutControls.class, LJPostedCallbacksTest.ShadowSize.class,
		LJPostedCallbacksTest.ShadowTimer.class, LJPostedCallbacksTest.ShadowFreeTimer.class,
		LJPostedCallbacksTest.ShadowCallbackTimer.class, LJPostedCallbacksTest.ShadowQueued.class,
		LJPostedCallbacksTest.ShadowThreadQueued.class, LJPostedCallbacksTest.ShadowGlobal.class,
		LJPostedCallbacksTest.ShadowPurchases.class })
public class LJPostedCallbacksTest {
	// Same list object as LJNativeActivityTest.calls, so it must be cleared after launch before
	// recording starts.
	static final List<String> calls = LJNativeActivityTest.calls;

	@Implements(LJPostCommand.class) public static class ShadowCommand {
		@Implementation protected void HdlPostCommand(long v, int a, int b) { calls.add("command " + v + " " + a + " " + b); }
	}
	@Implements(LJPostMessageRunnable.class) public static class ShadowMessage {
		@Implementation protected void HdlInterWinMessage(long v, int m, long a, long b) { calls.add("message " + v + " " + m + " " + a + " " + b); }
	}
	@Implements(LJCallLayoutControlsRunnable.class) public static class ShadowLayoutControls {
		@Implementation protected void HdlCallLayoutControls(int w) { calls.add("controls " + w); }
	}
	@Implements(LJSizeChangedRunnable.class) public static class ShadowSize {
		@Implementation protected void HdlSizeChanged(long w, int x, int y, int xo, int yo) { calls.add("size " + w + " " + x + " " + y + " " + xo + " " + yo); }
	}
	@Implements(LJNativeTimerTask.class) public static class ShadowTimer {
		@Implementation protected void HdlTimer(long p, int i) { calls.add("timer " + p + " " + i); }
	}
	@Implements(LJNativeTimerTaskNonWindow.class) public static class ShadowFreeTimer {
		@Implementation protected void HdlTimer(long p, int i) { calls.add("free timer " + p + " " + i); }
	}
	@Implements(LJNativeTimerCallbackTask.class) public static class ShadowCallbackTimer {
		@Implementation protected void HdlTimer(long p, long w) { calls.add("callback " + p + " " + w); }
	}
	@Implements(LJQueuedNotifyDataHandler.class) public static class ShadowQueued {
		@Implementation protected void nativeHandleMessage(long p, Object m) { calls.add("data " + p + " " + ((Message) m).what); }
	}
	@Implements(LJThreadQueuedNotifyHandler.class) public static class ShadowThreadQueued {
		@Implementation protected void nativeHandleMessage(long p) { calls.add("notify " + p); }
	}
	@Implements(LJOnGlobalLayoutListener.class) public static class ShadowGlobal {
		/**
		 * Removes itself after the first call so that later layout passes add no more entries.
		 */
		@Implementation protected void nativeOnGlobalLayout(long w, View v, long f, int a, int b, LJOnGlobalLayoutListener l) {
			calls.add("global " + w + " " + f + " " + a + " " + b);
			v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
		}
	}
	@Implements(LJPurchasesGUIUpdateRunnable.class) public static class ShadowPurchases {
		@Implementation protected void nativePurchasesGUIUpdate() { calls.add("purchases"); }
	}

	@Test
	public void postedCallbacksRunTheirNativeCallWhenTheirLooperRuns() throws Exception {
		Start.launch();
		calls.clear();
		View root = LJNativeActivity.mDefaultView;
		// Both timers are posted with a 50 ms delay below; their first two arguments reappear as
		// the logged handle and id.
		LJNativeTimerTask timer = new LJNativeTimerTask(root, 21, 1, 50);
		LJNativeTimerTaskNonWindow free = new LJNativeTimerTaskNonWindow(root, 22, 2, 50);
		root.post(new LJPostCommand(11, 1, 2));
		root.post(new LJPostMessageRunnable(12, 3, 4, 5));
		root.post(new LJCallLayoutControlsRunnable(13));
		root.post(new LJSizeChangedRunnable(14, 6, 7, 8, 9));
		root.postDelayed(timer, 50);
		root.postDelayed(free, 50);
		root.post(new LJNativeTimerCallbackTask(23, 24, 0));
		root.post(new LJPurchasesGUIUpdateRunnable());
		// Handlers made on the test thread bind to the main looper, so their messages wait for it
		// like the posts; the message's what code, 7, is logged.
		new LJQueuedNotifyDataHandler(31).sendEmptyMessage(7);
		new LJThreadQueuedNotifyHandler(32).sendEmptyMessage(0);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new LJOnGlobalLayoutListener(41, root, 42, 1, 2));
		// Requesting layout makes the next looper run fire the global layout listener.
		root.requestLayout();
		// Robolectric's paused main looper has run nothing yet.
		assertTrue(calls.isEmpty());
		// Running only the tasks already due leaves the two 50 ms timers pending.
		shadowOf(Looper.getMainLooper()).idle();
		// Sorting into a TreeSet checks which calls happened without fixing their order.
		assertEquals("[callback 23 24, command 11 1 2, controls 13, data 31 7, global 41 42 1 2, message 12 3 4 5, notify 32, purchases, size 14 6 7 8 9]",
				new TreeSet<String>(calls).toString());
		calls.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// At 50 ms both timers run, in the order they were posted.
		assertEquals("[timer 21 1, free timer 22 2]", calls.toString());
		calls.clear();
		root.postDelayed(timer, 50);
		root.postDelayed(free, 50);
		// Destroying before the due time leaves the already posted runs with nothing to report.
		timer.Destroy();
		free.Destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(calls.isEmpty());
	}
}
