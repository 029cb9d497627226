package com.midadex.library;

/**
 * Tells whether the given time has passed since it was made or last reset; safe across threads.
 */
class LJTimeout {
	private final long lTimeoutNanos;
	private volatile long lStartNanos;

	LJTimeout(long lTimeoutMs) {
		// Milliseconds to nanoseconds: 500 ms gives 500000000 ns.
		lTimeoutNanos = lTimeoutMs * 1000000L;
		Reset();
	}

	boolean IsTimeout() {
		// Comparing a difference keeps the test right even when nanoTime wraps.
		return System.nanoTime() - lStartNanos >= lTimeoutNanos;
	}

	void Reset() {
		lStartNanos = System.nanoTime();
	}
}
