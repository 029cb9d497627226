/*
 * Scroll listener that, when the list view's touch action tag holds 2, scrolls the list by one
 * pixel toward its top on every scroll callback.
 */
package com.midadex.library;

import android.widget.AbsListView;

import com.midadex.R;

public class LJListViewOnScrollListener implements AbsListView.OnScrollListener {
	
    private int iID;

    public LJListViewOnScrollListener(int _iID) {
        iID = _iID;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
       
        Object touchAction = view.getTag(R.id.LIST_VIEW_TOUCH_ACTION);

        // Only an Integer tag of 2 triggers this; a missing tag or any other value leaves the list
        // alone.
        if( (touchAction != null) && ((Integer)(touchAction)).intValue() == 2 ) {
            view.scrollBy(0, -1);
        }
    }
    public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
