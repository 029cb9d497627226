package com.midadex.library;

class LJDebug {

	/**
	 * The name of the method that calls this one, for log lines.
	 */
	static String GetMethodName() {
		// Frame 0 is this method itself, so frame 1 is its caller.
		return new Throwable().getStackTrace()[1].getMethodName();
	}
}
