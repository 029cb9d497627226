/*
 * Holds a list of incoming file uris, from share intents or a picker, and turns each into a local
 * path. Init must run first: it sets the content resolver, the folder that receives copies and the
 * MIME prefix filter, which Receive and GetResolved both use. A file uri gives its own path when
 * the type guessed from its extension passes the filter; a content uri is checked by the type its
 * provider reports, then copied into the app's external Downloads folder under its display name,
 * and the copy's path is returned. Every failure yields null.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

class LJContentReceiverBase {
    protected ContentResolver contentResolver = null;
    /**
     * Null until something is received; GetCount allows for that, while GetResolved and GetRawUri
     * need an index within the list.
     */
    protected ArrayList<Uri> uris = null;

    private File fileDirectory;
    protected String[] mimeTypesArr = null;

    //----------------------------------------------------------------
    // GetCount()
    //
    // Returns the number of the incoming files (0 if there are none).
    //----------------------------------------------------------------
    public int GetCount() {
        return uris != null? uris.size() : 0;
    }

    //----------------------------------------------------------------
    // GetResolved(idx)
    //
    // Returns the use-able file path. Inserts a copy on external
    // storage if necessary.
    //----------------------------------------------------------------
    public String GetResolved(int idx) {
        return ResolveContentUri(uris.get(idx));
    }

    //----------------------------------------------------------------
    // GetRawUri(idx)
    //
    // Returns the original (raw) URI of the file reference as received
    // by the intent.
    //----------------------------------------------------------------
    public Uri GetRawUri(int idx) {
        return uris.get(idx);
    }

    //----------------------------------------------------------------
    // Receive()
    //
    // Collects the stream uris of a SEND or SEND_MULTIPLE intent.
    //----------------------------------------------------------------
    protected void Receive(Intent intent) {
        uris = null;
        if (intent == null) {
            return;
        }

        // An intent replayed when the task is reopened from recents is skipped, so an old share is
        // not taken in again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }

        String action = intent.getAction();
        String type = intent.getType();

        if (action == null || type == null) {
            return;
        }

        // The type check reads mimeTypesArr, so Init must have run before Receive.
        if (Intent.ACTION_SEND.equals(action) &&
            IsValidMimeType(type)) {
            uris = new ArrayList<Uri>(1);
            uris.add((Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) &&
                IsValidMimeType(type)) {
            // Stays null when the extra is absent, which leaves GetCount at 0.
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        if (uris != null) {
            // Drops every null uri, including one left by a SEND intent without a stream.
            uris.removeAll(Collections.singleton(null));
        }
    }

    //----------------------------------------------------------------
    // Init()
    //
    // Need to call this method before trying to call GetResolved(idx).
    //----------------------------------------------------------------
    protected void Init(Activity activity, String sMimeTypes) {
        contentResolver = activity.getContentResolver();
        fileDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Splits on "|" or a single space, so "image/|video/" gives the two prefixes "image/" and
        // "video/", and an empty string gives one empty entry, which means every type.
        mimeTypesArr = sMimeTypes.split("(\\|)|( )");
    }

    //----------------------------------------------------------------
    // ResolveContentUri(Uri uri)
    //
    // Resolves the content uri. Needs Init(...) called before.
    //----------------------------------------------------------------
    private String ResolveContentUri(Uri uri) {
        final String scheme = uri.getScheme();

        if (scheme == null) {
            return null;
        }

        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            final String path = uri.getPath();
            if (path == null || path.isEmpty())
                return null;
            // The type comes from the extension: "/x/photo.jpg" gives "jpg", then "image/jpeg",
            // which passes a prefix of "image/".
            if (!IsValidMimeType(GetMimeType(path)))
                return null;
            return path;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            if (!IsValidMimeType(contentResolver.getType(uri)))
                return null;

            final String[] projection = { OpenableColumns.DISPLAY_NAME };
            // Only the display name is queried, as it becomes the copy's file name.
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);

            if (cursor == null) {
                return null;
            }

            int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            if (column < 0) {
                cursor.close();
                return null;
            }

            // An empty result or a missing display name gives null.
            String fileName = cursor.moveToFirst()? cursor.getString(column) : null;
            cursor.close();
            if (fileName == null) {
                return null;
            }

            // keep only the last path segment so the copy stays inside fileDirectory
            fileName = new File(fileName).getName();
            // A copy with the same name replaces the earlier one.
            final File file = new File(fileDirectory, fileName);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = contentResolver.openInputStream(uri);
                fos = new FileOutputStream(file);

                // The stream is copied in 2048-byte chunks until read reports no more data.
                byte[] buffer = new byte[2048];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, bytesRead);
                }
            }
            catch (Exception ex) {
                // A failed open, read or write leaves no file, not a stale or truncated one.
                file.delete();
            }
            finally
            {
                // Close errors are ignored; the output is closed before the input.
                try {
                    if (fos != null)
                        fos.close();
                    if (is != null)
                        is.close();
                }
                catch (Exception ex) {
                }
            }

            // An empty source leaves an empty file behind but still returns null.
            if (file.exists() && file.length() > 0)
            {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    private boolean IsValidMimeType(String mimeType) {
        return IsValidMimeTypeImpl(mimeType);
    }

    private boolean IsValidMimeTypeImpl(String mimeType) {
        if (mimeType == null)
            return false;
        // The single empty entry that Init makes from an empty filter string accepts every type.
        if (mimeTypesArr.length == 1 && mimeTypesArr[0].isEmpty())
            return true; //all mime types accepted
        for (String mimeTypePrefix : mimeTypesArr) {
            // Prefix match, so "image/" accepts "image/png"; an empty entry from two separators in
            // a row would accept any type.
            if (mimeType.startsWith(mimeTypePrefix)) {
                return true;
            }
        }
        return false;
    }

    private static final String GetExtension(final String url) {
        // The last dot anywhere in the path is used, so "/a/b.tar.gz" gives "gz".
        final int pos = url.lastIndexOf('.');
        if (pos >= 0) {
            return url.substring(pos + 1);
        }
        return null;
    }

    private static String GetMimeType(final String url) {
        final String ext = GetExtension(url);
        // A path ending in a dot gives an empty extension and so no type.
        if (ext == null || ext.isEmpty())
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
