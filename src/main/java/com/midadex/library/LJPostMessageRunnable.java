/*
 * Runnable that carries a view handle, a message id and two long values; running it, for example
 * from a posted queue, passes all four to native HdlInterWinMessage.
 */
package com.midadex.library;

public class LJPostMessageRunnable implements Runnable
{
	private int iMessageId;
	private long lView;
	private long Data1;
	private long Data2;

	public native void HdlInterWinMessage(long _lView, int iMessageId, long Data1, long Data2);

	public LJPostMessageRunnable(long _lView, int iMessageId, long _Data1, long _Data2)
	{
		lView = _lView;
		this.iMessageId = iMessageId;
		Data1 = _Data1;
		Data2 = _Data2;
	}

	public void run()
	{
		HdlInterWinMessage(lView, iMessageId, Data1, Data2);
	}
}
