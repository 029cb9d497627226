/*
 * A print adapter whose layout and write steps run in native code. Layout receives only the
 * cancellation signal and callback. Write receives a native data pointer and length fixed at
 * construction, plus the requested page ranges and destination descriptor. Neither method calls
 * its result callback here, so native code must complete each step.
 */
package com.midadex.library;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

public class LJPDFDocumentAdapter extends PrintDocumentAdapter
{
    private LJNativeActivity baseActivity;

    private long lpData;
    private int iLen;

    public LJPDFDocumentAdapter(LJNativeActivity _baseActivity, long _lpData, int _iLen)
    {
        baseActivity=_baseActivity;
        lpData=_lpData;
        iLen=_iLen;
    }

    private native void nativeOnPrintLayout(CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback);
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // The old and new attributes and the metadata bundle are not passed to native code.
        nativeOnPrintLayout(cancellationSignal, callback);
    }

    private native void nativeOnPrintWrite(long lpData, int iLen, PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback);
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The same pointer and length are sent on every write request.
        nativeOnPrintWrite(lpData,iLen,pages,destination,cancellationSignal,callback);
    }
}
