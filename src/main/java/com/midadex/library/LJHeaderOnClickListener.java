/*
 * Sorts the adapter by one column on each header click and flips the direction for the next click;
 * it starts ascending unless told otherwise.
 */
package com.midadex.library;

import android.view.View;

public class LJHeaderOnClickListener implements View.OnClickListener {
    LJListAdapter adapter;
    int column;
    boolean ascending;

    public LJHeaderOnClickListener(LJListAdapter _adapter, int _column, boolean _ascending) {
        this(_adapter, _column);
        ascending = _ascending;
    }

    public LJHeaderOnClickListener(LJListAdapter _adapter, int _column) {
        adapter = _adapter;
        column = _column;
        ascending = true;
    }

    @Override
    public void onClick(View v) {
        adapter.sortColumn(column, ascending);
        // The direction flips after sorting, so clicks go ascending, descending, ascending.
        ascending = !ascending;
    }
}
