/*
 * Tests for LJModalStack's nested modal loops and single-pump mode, and for LJLoopRunUntilStop.
 * Each test records events in the list shared with LJNativeActivityTest and compares their order.
 * Every test runs on a fresh looper thread through onLooperThread, driving the loops by posting
 * runnables that check which id is on top of the stack and stop loops. ShadowCondition stands in
 * for LConditionIdleHandler's native stop check.
 */
package com.midadex.library;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJModalStackTest.ShadowCondition.class)
public class LJModalStackTest {
	/**
	 * Static and shared, so each test clears it before use.
	 */
	static final List<String> calls = LJNativeActivityTest.calls;

	@Implements(LConditionIdleHandler.class)
	public static class ShadowCondition {
		/** The condition holds from its second check on; the first check wakes the queue once more. */
		@Implementation protected boolean nativeConditionStop(long id) {
			calls.add("check " + id);
			// Relies on the list having been cleared. On the first check it holds only "check 9",
			// so "woke" is posted and false is returned. The next check sees three entries and
			// stops.
			if (calls.size() > 1)
				return true;
			new Handler(Looper.myLooper()).post(() -> calls.add("woke"));
			return false;
		}
	}

	/**
	 * Runs the loops on a thread of their own: a nested loop of Robolectric's paused main looper
	 * cannot end, and a looper that an exception left counts as dead unless told otherwise.
	 */
	static void onLooperThread(Runnable body) throws Exception {
		ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
		// A one-slot array, so the lambda can hand its failure to the test thread, where it is
		// rethrown.
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			try {
				// Gives the new thread its own looper, which Handler(Looper.myLooper()) in post
				// depends on.
				Looper.prepare();
				body.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		thread.start();
		// A loop that never stops leaves the thread alive after ten seconds, which fails the
		// assert below instead of hanging the test.
		thread.join(10000);
		// Restored so that later tests see uncaught looper exceptions again.
		ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
		assertFalse("loop did not end", thread.isAlive());
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/**
	 * Must run on a looper thread, since it posts to the calling thread's own queue.
	 */
	static void post(Runnable r) {
		new Handler(Looper.myLooper()).post(r);
	}

	@Test
	public void nestedModalLoopsRunUntilStoppedPerThread() throws Exception {
		calls.clear();
		// Loop 5 runs the first post, which posts the inner work and nests loop 6. That work sees
		// 6 on top and stops loop 6. The outer runnable then resumes with 5 on top and stops loop
		// 5, after which the stack holds nothing.
		onLooperThread(() -> {
			post(() -> {
				post(() -> {
					calls.add("inner top " + LJModalStack.IsOnTopOfStack(6));
					LJModalStack.ModalLoopStop();
				});
				LJModalStack.ModalLoopRun(6);
				calls.add("outer top " + LJModalStack.IsOnTopOfStack(5));
				LJModalStack.ModalLoopStop();
			});
			LJModalStack.ModalLoopRun(5);
			calls.add("empty " + LJModalStack.IsOnTopOfStack(5));
		});
		assertEquals("[inner top true, outer top true, empty false]", calls.toString());
		// Each loop ended through its own stop, not through some other exception
		assertTrue(ShadowLog.getLogsForTag("NCH").isEmpty());
	}

	@Test
	public void singlePumpRunsWhatIsDueThenReturns() throws Exception {
		calls.clear();
		onLooperThread(() -> {
			// The ModalLoopStop below leaves 7 on top, as "top true" shows; only SinglePumpModeOff
			// removes it. Loop 8 in between runs continuously on top until the stop posted from
			// inside it.
			LJModalStack.SinglePumpModeOn(7);
			post(() -> calls.add("pumped"));
			LJModalStack.SinglePump();
			LJModalStack.ModalLoopStop();
			calls.add("top " + LJModalStack.IsOnTopOfStack(7));
			post(() -> {
				calls.add("continuous " + LJModalStack.IsOnTopOfStack(8));
				post(LJModalStack::ModalLoopStop);
			});
			LJModalStack.ModalLoopRun(8);
			LJModalStack.SinglePumpModeOff();
			calls.add("off " + LJModalStack.IsOnTopOfStack(7));
		});
		assertEquals("[pumped, top true, continuous true, off false]", calls.toString());
	}

	@Test
	public void loopRunsUntilNativeConditionStops() throws Exception {
		calls.clear();
		// StartRun returns only once the shadowed condition holds.
		onLooperThread(() -> new LJLoopRunUntilStop().StartRun(9));
		assertEquals("[check 9, woke, check 9]", calls.toString());
	}
}
