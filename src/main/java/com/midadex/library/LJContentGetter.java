/*
 * Opens a system chooser for picking one or more files of the given MIME types and stores the uris
 * it returns in the inherited list, which the base class then counts and resolves to paths.
 * ContentRequest starts the request, and the activity's result data has to be handed to
 * SetResultData afterwards.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class LJContentGetter extends LJContentReceiverBase {
    //----------------------------------------------------------------
    // ContentRequest()
    //
    // Shows the system chooser used to select the target content
    // provider.
    //----------------------------------------------------------------
    public static boolean ContentRequest(Activity activity,
            String sChooserTitle,
            String sMimeTypes,
            int iRequestCode)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(sMimeTypes);
            // Lets the picker return several files at once, which then arrive as ClipData.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            activity.startActivityForResult(
                    Intent.createChooser(intent, sChooserTitle.isEmpty()?
                            null : sChooserTitle), iRequestCode);
        }
        catch (Exception ex)
        {
            // Any failure to start the chooser is reported as false rather than thrown.
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------
    // SetResultData()
    //
    // Stores the uris returned by the chooser: several picked files
    // come as ClipData, a single one may come as the data uri.
    //----------------------------------------------------------------
    public int SetResultData(Intent data)
    {
        if (data == null)
        {
            return 0;
        }

        ClipData clipData = data.getClipData();
        if (clipData == null && data.getData() == null)
        {
            // Returns 0 without touching the stored uris, so an earlier list stays in place.
            return 0;
        }

        // Replaces any earlier list; the initial capacity of 1 fits the single-uri case.
        uris = new ArrayList<Uri>(1);
        if (clipData != null)
        {
            for (int i = 0; i < clipData.getItemCount(); i++)
                uris.add(clipData.getItemAt(i).getUri());
        }
        else
        {
            uris.add(data.getData());
        }

        return GetCount();
    }
}
