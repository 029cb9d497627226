/*
 * Asks the system media scanner to index one file and, when scanning ends, disconnects and hands
 * the resulting content Uri to native code. The constructor only starts the connection; the scan
 * itself begins in onMediaScannerConnected.
 */
package com.midadex.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class LJScanMediaFile implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mediaScanner;
    private String filePath;
    private long lNativeObject;

    public LJScanMediaFile(Context context, String _filePath, long _lNativeObject) {
        filePath = _filePath;
        lNativeObject = _lNativeObject;
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }

    public void onMediaScannerConnected() {
        mediaScanner.scanFile(filePath, null);
    }

    public void onScanCompleted(String path, Uri uri) {
        mediaScanner.disconnect();

        // A zero handle means there is nobody to notify; the scanner has already been disconnected
        // either way.
        if (lNativeObject != 0) {
            nativeOnCompleted(lNativeObject, uri);
        }
    }

    private native void nativeOnCompleted(long lNativeObject, Uri uri);
}
