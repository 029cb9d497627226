/*
 * Turns an EditText into a combo box: a touch released over its right-hand drawable opens a modal
 * ListPopupWindow of the adapter's items, preselecting the first item whose text starts with the
 * field's text. Choosing an item writes its text into the field with the remembered TextWatcher
 * detached, closes the popup, passes the position to native code when both a window pointer and a
 * command are set, and sends an event to every registered listener.
 */
package com.midadex.library;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

public class LJComboBox extends EditText implements View.OnTouchListener, AdapterView.OnItemClickListener {

    private Context ctx;
    private ListPopupWindow lpw;
    private ListAdapter adapter;
    private String[] list;
    /**
     * Handle passed back to nativeOnItemClick; while it is 0 the native call is skipped.
     */
    private long pWindow = 0;
    private int iOnItemClickCommand = 0;
    /**
     * Only the watcher most recently passed to addTextChangedListener is kept, and it is the one
     * setTextChangedListener detaches and re-attaches.
     */
    private TextWatcher watcher = null;

    protected ArrayList<LJComboBoxItemClickedInterfaceListener> listenerList = new ArrayList<LJComboBoxItemClickedInterfaceListener>();
    public void addCBItemClickedListener(LJComboBoxItemClickedInterfaceListener listener){this.listenerList.add(listener);}
    public void removeCBItemClickedListener(LJComboBoxItemClickedInterfaceListener listener){this.listenerList.remove(listener);}

    public LJComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init();
    }

    public LJComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init();
    }

    public LJComboBox(Context context) {
        super(context);
        ctx = context;
        init();
    }

    private void init() {
        lpw = new ListPopupWindow(ctx);
        lpw.setAnchorView(this);
        lpw.setModal(true);
        lpw.setOnItemClickListener(this);
        setOnTouchListener(this);
        setFocusable(true);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        lpw.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickCommand(int iCommand) {
        iOnItemClickCommand = iCommand;
    }

    public void setWindowPointer(long pWindow) {
        this.pWindow = pWindow;
    }

    public void addTextChangedListener(TextWatcher _watcher) {
        watcher = _watcher;
        // Watchers added earlier stay attached but can no longer be toggled.
        super.addTextChangedListener(_watcher);
    }

    public void setTextChangedListener(boolean bEnableWatcher) {
        if (watcher != null) {
            if (bEnableWatcher)
                super.addTextChangedListener(watcher);
            else
                super.removeTextChangedListener(watcher);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sItem = adapter.getItem(position).toString();
        // Detaching first keeps setText from reaching the watcher as if the user had typed the
        // choice.
        setTextChangedListener(false);
        setText(sItem);
        setTextChangedListener(true);
        lpw.dismiss();
        if (pWindow != 0 && iOnItemClickCommand != 0) {
            nativeOnItemClick(pWindow, iOnItemClickCommand, position);
        }
        for (int i = 0;i < this.listenerList.size(); i++){
            // Each listener receives its own event carrying this view, the position and the item's
            // text.
            this.listenerList.get(i).ItemClicked(new LJComboBoxItemClickedEvent(this, position, getAdapter().getItem(position).toString()));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, so the view needs one set;
            // the touch counts only when it ends within that drawable's width from the right edge.
            if (event.getX() >= v.getWidth() - ((EditText) v).getCompoundDrawables()[2].getBounds().width()) {
                lpw.show();
                int index = findMatchingItem();
                if (index != -1) {
                    lpw.setSelection(index);
                }
                // Returning true consumes the touch so the field does not also handle it as a
                // normal tap.
                return true;
            }
        }
        return false;
    }

    private int findMatchingItem() {
        // Matching ignores case; with text "ba" and items "Apple", "Banana" index 1 is selected,
        // and empty text matches the first item.
        String sText = getText().toString().toLowerCase();
        for (int i=0; i<adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().toLowerCase().startsWith(sText)) {
                return i;
            }
        }
        return -1;
    }

    public native void nativeOnItemClick(long pWindow, int iCommand, int iIndex);
}
