/*
 * Connects the platform print framework to native code: each PrintDocumentAdapter callback is
 * forwarded to a native method along with the print-surface handle given at construction. The
 * framework calls onStart, then onLayout one or more times, then onWrite, then onFinish. The Java
 * side never calls the layout or write result callbacks, so they and the cancellation signals are
 * passed through for native code to use.
 */
package com.midadex.library;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

public class LJPrintDocumentAdapter extends PrintDocumentAdapter
{
	private long lpLPrintSurface;

	private LJNativeActivity baseActivity;

  public LJPrintDocumentAdapter(LJNativeActivity _baseActivity, long _lpLPrintSurface)
	{
    baseActivity = _baseActivity;

    lpLPrintSurface = _lpLPrintSurface;
	}

	private native void nativeOnPrintStart(long lPrintSurface);

	@Override
	public void onStart()
	{
		nativeOnPrintStart(lpLPrintSurface);
	}

	private native void nativeOnPrintFinish(long lPrintSurface);

	@Override
	public void onFinish()
	{
		nativeOnPrintFinish(lpLPrintSurface);
	}

	private native void nativeOnPrintLayout(long lPrintSurface, PrintAttributes printAttributes,
		CancellationSignal cancellationSignal, LayoutResultCallback callback);

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
  CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle bundle)
	{
		// Only the new attributes reach native code; oldAttributes and the extras bundle are
		// dropped.
		nativeOnPrintLayout(lpLPrintSurface, newAttributes, cancellationSignal, callback);
	}

	private native void nativeOnPrintWrite(long lPrintSurface, PageRange[] pageRangeList,
    ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal,
    WriteResultCallback callback);

	@Override
  public void onWrite(PageRange[] pageRangeList, ParcelFileDescriptor parcelFileDescriptor,
	CancellationSignal cancellationSignal, WriteResultCallback callback)
	{
		nativeOnPrintWrite(lpLPrintSurface, pageRangeList, parcelFileDescriptor, cancellationSignal, callback);
	}
}
