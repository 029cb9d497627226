/*
 * Runnable that carries a view handle and two ints; running it, for example after posting, hands
 * them to native HdlPostCommand.
 */
package com.midadex.library;

public class LJPostCommand implements Runnable
{
	private long lView;
	private int Data1;
	private int Data2;

	public native void HdlPostCommand(long _lView, int _Data1, int _Data2);

	public LJPostCommand(long _lView, int _Data1, int _Data2)
	{
		lView = _lView;
		Data1 = _Data1;
		Data2 = _Data2;
	}

	public void run()
	{
		HdlPostCommand(lView, Data1, Data2);
	}
}
