/*
 * Carries a native window handle together with a new and an old width and height, and passes them
 * to the native HdlSizeChanged when run.
 */
package com.midadex.library;

public class LJSizeChangedRunnable implements Runnable
{
	private long lWindow;
	int xNew;
	int yNew;
	int xOld;
	int yOld;

	public LJSizeChangedRunnable(long _lWindow, int _xNew, int _yNew, int _xOld, int _yOld)
	{
		lWindow=_lWindow;
		xNew=_xNew;
		yNew=_yNew;
		xOld=_xOld;
		yOld=_yOld;
	}
	
	public void run()
	{
		HdlSizeChanged(lWindow,xNew,yNew,xOld,yOld);
	}
	
	public native void HdlSizeChanged(long lWindow, int xNew, int yNew, int xOld, int yOld); 
}
