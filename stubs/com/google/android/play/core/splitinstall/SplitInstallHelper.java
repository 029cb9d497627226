package com.google.android.play.core.splitinstall;

import android.content.Context;

/**
 * Stand-in for Play Core's SplitInstallHelper (not served by any registry): loads the library the
 * plain way.
 */
public class SplitInstallHelper
{
	public static void loadLibrary(Context context, String szLibraryName)
	{
		System.loadLibrary(szLibraryName);
	}
}
