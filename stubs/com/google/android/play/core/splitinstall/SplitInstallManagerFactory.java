package com.google.android.play.core.splitinstall;

import android.content.Context;

/**
 * Stand-in for Play Core's SplitInstallManagerFactory (not served by any registry). Holds the test
 * hook failNextInstall.
 */
public class SplitInstallManagerFactory
{
	/**
	 * Error code the next startInstall fails with; 0 lets it succeed.
	 */
	static int iNextErrorCode = 0;

	public static SplitInstallManager create(Context context)
	{
		return new SplitInstallManager();
	}

	/**
	 * Test hook: the next startInstall, of any manager, fails with this SplitInstallErrorCode.
	 */
	public static void failNextInstall(int iErrorCode)
	{
		iNextErrorCode = iErrorCode;
	}
}
