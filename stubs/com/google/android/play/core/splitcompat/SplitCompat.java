package com.google.android.play.core.splitcompat;

import android.content.Context;

/**
 * Stand-in for Play Core's SplitCompat (not served by any registry): this host installs no split
 * files, so there is nothing to add to a context.
 */
public class SplitCompat
{
	public static boolean install(Context context)
	{
		return true;
	}

	public static boolean installActivity(Context context)
	{
		return true;
	}
}
