/*
 * Scroll view around a TableLayout that holds one GridView, with setters that pass straight
 * through to that grid. It also keeps an optional set of grouped GridViews keyed by group id. The
 * three group lists stay parallel, so index i in each describes one group, and addGroup and
 * clearGroups change them together. Layout changes go to native code after the normal layout pass.
 */
package com.midadex.library;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.ArrayList;

class LJImageSelectionList extends ScrollView {
	
	private GridView gridView;
	private TableLayout layout;
	private ArrayList<GridView> gridViewGroups;
	private ArrayList<Integer> groupID;
	private ArrayList<String> groupName;
	/**
	 * Set once setBaseAdapter runs; nothing here resets it.
	 */
	private boolean bBaseAdapterUsed = false;
	private boolean bEnableGroup = false;


	public LJImageSelectionList (Context context) {
		super(context);

		gridView = new GridView(context);
		layout = new TableLayout(context);
		gridViewGroups = new ArrayList<GridView>();
		groupID = new ArrayList<Integer>();
		groupName = new ArrayList<String>();

		this.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		
		layout.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.MATCH_PARENT));
		this.addView(layout);

		layout.addView(gridView);
	}

	public boolean isBaseAdapter() {	
		return bBaseAdapterUsed;
	}
	
	public void setBaseAdapter(BaseAdapter adapter) {
		gridView.setAdapter(adapter);
		bBaseAdapterUsed = true;
	}

	public BaseAdapter getBaseAdapter() {
		return (BaseAdapter)gridView.getAdapter();
	}
	
	public void setColumnWidth(int iWidth) {
		gridView.setColumnWidth(iWidth);
	}
	
	public void setVerticalSpacing(int iSpacing) {
		gridView.setVerticalSpacing(iSpacing);
	}
	
	public void setHorizontalSpacing(int iSpacing) {
		gridView.setHorizontalSpacing(iSpacing);
	}
	
	public void setSelection(int iSelect) {
		gridView.setSelection(iSelect);
	}
	
	public void setNumColumns(int iColumnCount) {
		gridView.setNumColumns(iColumnCount);
	}
	
	public void setGravity(int iGravity) {
		gridView.setGravity(iGravity);
	}
	
	/**
	 * Overrides this scroll view's own method but applies the delay to the inner grid only.
	 */
	@Override
	public void setScrollBarDefaultDelayBeforeFade(int iDelay) {
		gridView.setScrollBarDefaultDelayBeforeFade(iDelay);
	}
	
	public GridView getBaseView() {
		return gridView;	
	}
	
	/**
	 * Only changes the flag; existing groups are kept.
	 */
	public void enableGroups(boolean bEnable) {
		bEnableGroup = bEnable;
	}

	public boolean isGroupEnabled() {
		return bEnableGroup;
	}
	
	public int getGroupCount() {
		return gridViewGroups.size();
	}
	
	public GridView getGroupView(int index) {
		return gridViewGroups.get(index);
	}
	
	public int getGroupID(int index) {
		return groupID.get(index);
	}
	
	public String getGroupName(int index) {
		return groupName.get(index);
	}
	
	/**
	 * With groups disabled, it returns null and records nothing. Otherwise it appends the id, the
	 * name and a new GridView and returns that grid, which this method does not attach to any
	 * parent. A duplicate id is stored again.
	 */
	public GridView addGroup(int _iGroupID, String _groupName) {
		if (!bEnableGroup)
			return null;
		
		groupID.add(_iGroupID);
		groupName.add(_groupName);
		gridViewGroups.add(new GridView(this.getContext()));
		
		return gridViewGroups.get(gridViewGroups.size()-1);
	}

	public void clearGroups() {
		groupID.clear();
		groupName.clear();
		gridViewGroups.clear();
	}
	
	/**
	 * Finds the first group with this id. An unknown id or disabled groups make the call do
	 * nothing.
	 */
	public void setGroupListAdapter(BaseAdapter adapter, int iGroupID) {
		int iIndex = groupID.indexOf(iGroupID);
		if ((!bEnableGroup) || (iIndex < 0) || (iIndex >= groupID.size()))
			return;
		
		gridViewGroups.get(iIndex).setAdapter(adapter);
	}

	/**
	 * Returns null for an unknown id or when groups are disabled. Disabling keeps the stored
	 * groups, and the index-based getters still return them.
	 */
	public BaseAdapter getGroupListAdapter(int iGroupID) {
		int iIndex = groupID.indexOf(iGroupID);
		if ((!bEnableGroup) || (iIndex < 0) || (iIndex >= groupID.size()))
			return null;	
		
		return (BaseAdapter)gridViewGroups.get(iIndex).getAdapter();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		nativeOnLayout(changed, l, t, r, b);
	}
	
	public native void nativeOnLayout(boolean changed, int l, int t, int r, int b);
}
