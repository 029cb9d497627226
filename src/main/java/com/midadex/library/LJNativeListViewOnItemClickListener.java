package com.midadex.library;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to native code, turning a list position into a zero-based item index
 * by subtracting one for the header row.
 */
public class LJNativeListViewOnItemClickListener implements AdapterView.OnItemClickListener
{
    private long pWindow;
    private int iID;
    private int iIDDoubleClick;

    private LJListAdapter adapter;
    private Handler handler;

    private Object clickedItem;
    private Runnable pendingClick;

    private int doubleClickTimeoutMs;
    private boolean isDoubleClickEnabled;

    public LJNativeListViewOnItemClickListener(long _pWindow, int _iID, LJListAdapter _adapter)
    {
        pWindow = _pWindow;
        iID = _iID;
        // -1 means no double click command, so no native double click call is made until
        // enableDoubleClick sets one.
        iIDDoubleClick = -1;
        adapter = _adapter;
        handler = new Handler();
        // Defaults to the system double tap timeout; setDoubleClickTimeoutMs can override it.
        doubleClickTimeoutMs = ViewConfiguration.getDoubleTapTimeout();
        isDoubleClickEnabled = false;
    }

    public void setDoubleClickTimeoutMs(int _doubleClickTimeoutMs)
    {
        doubleClickTimeoutMs = _doubleClickTimeoutMs;
    }

    public void enableDoubleClick(int _iIDDoubleClick, boolean _isDoubleClickEnabled)
    {
        iIDDoubleClick = _iIDDoubleClick;
        isDoubleClickEnabled = _isDoubleClickEnabled;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, final int pos, long id)
    {
        if (pos <= 0)
        {
            // Position 0 is the list header
            return;
        }
        if (!isDoubleClickEnabled)
        {
            // Without double click support the click is reported immediately
            triggerNativeClick(pos);
            return;
        }
        // Guards clickedItem, which the delayed runnable also reads and clears.
        synchronized(this)
        {
            // A second click on the same item before the timer fires counts as a double click;
            // the pending runnable is removed, so no single click is reported for it.
            if (clickedItem != null && clickedItem.equals(adapter.getItem(pos - 1)))
            {
                // This is a double click
                clickedItem = null;
                handler.removeCallbacks(pendingClick);
                adapter.setOnItemClick(pos - 1);
                // Toggle the check state of check style lists
                if (!adapter.isStyleGridView())
                {
                    if(adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
                    {
                        adapter.setCheck(pos - 1, !adapter.getCheck(pos - 1));
                    }
                }
                if (pWindow != 0 && iIDDoubleClick >= 0)
                {
                    nativeListViewOnItemDoubleClick(pWindow, iIDDoubleClick, pos - 1);
                }
                return;
            }
            // A click on another item while one still waits reports the waiting one as a single
            // click now.
            if (clickedItem != null)
            {
                handler.removeCallbacks(pendingClick);
                pendingClick.run();
            }
            // Starts the wait for a second click; if clickedItem is still set when this runs, the
            // click is reported as a single click.
            pendingClick = new Runnable() {
                @Override
                public void run()
                {
                    synchronized (LJNativeListViewOnItemClickListener.this)
                    {
                        if (clickedItem != null)
                        {
                            clickedItem = null;
                            // Trigger single click event if there is no item set (no double click occurred)
                            triggerNativeClick(pos);
                        }
                    }
                }
            };
            handler.postDelayed(pendingClick, doubleClickTimeoutMs);
            // Set after posting the runnable; both run on the handler's thread, so the runnable
            // cannot see the old value.
            clickedItem = adapter.getItem(pos - 1);
        }
    }

    /**
     * Reports a single click: marks the item, toggles its check when the style asks for it, then
     * calls native code if a window and command ID are set.
     */
    private void triggerNativeClick(final int pos)
    {
        if (pos <= 0)
        {
            // Position 0 is the list header
            return;
        }
        adapter.setOnItemClick(pos - 1);
        if (!adapter.isStyleGridView())
        {
            if(adapter.isStyleCheckWhenItemClicked() && adapter.isStyleCheck())
            {
                adapter.setCheck(pos - 1, !adapter.getCheck(pos - 1));
            }
        }
        if (pWindow != 0 && iID >= 0)
        {
            nativeListViewOnItemClick(pWindow, iID, pos - 1);
        }
    }

    public native void nativeListViewOnItemClick(long pWindow, int iID, int iIndex);
    public native void nativeListViewOnItemDoubleClick(long pWindow, int iID, int iIndex);
}
