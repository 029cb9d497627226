/*
 * Forwards drag events for one drop target to native code. Drop and drag-ended events are posted
 * to the handler and answered true right away, so native code handles them after onDrag returns.
 * All other events are forwarded directly, and native code's result is returned.
 */
package com.midadex.library;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

public class LJNativeOnDragListener implements View.OnDragListener
{
    private long pDropTarget;
    private Handler handler;

    public LJNativeOnDragListener(long _pDropTarget)
    {
        pDropTarget = _pDropTarget;
        handler = new Handler();
    }

    @Override
    public boolean onDrag(View v, final DragEvent event)
    {
        // Description and data are read here as final values, so the posted runnable does not need
        // the event.
        final ClipDescription description = event.getClipDescription();
        final ClipData data = event.getClipData();

        if (event.getAction() == DragEvent.ACTION_DROP ||
                event.getAction() == DragEvent.ACTION_DRAG_ENDED)
        {
            // Action and coordinates are copied out of the event for the same reason.
            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();
            handler.post(new Runnable()
            {
                public void run()
                {
                    nativeOnDrag(pDropTarget, action, x, y, description, data);
                }
            });
            return true;
        }
        return nativeOnDrag(pDropTarget, event.getAction(), event.getX(), event.getY(), description, data);
    }

    public native boolean nativeOnDrag(long pDropTarget, int action, float x, float y, ClipDescription description, ClipData data);
}
