/*
 * Shows a tree of text items in an Android ListView by flattening the expanded part of the tree
 * into a visible list and building a fresh row view for each position. Items are created, found
 * and changed by integer id, and taps, long presses and selection changes go back through native
 * callbacks once a window handle and command id are registered. Every change to the tree must be
 * followed by notifyDataSetChanged, which rebuilds the visible list before notifying the list's
 * observers; getCount and getItem read only that list. The root item has id 0 and is never shown;
 * its direct children form the top level.
 */
package com.midadex.library;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns the whole tree through rootItem; selectedItem points into that tree and visibleList is
 * derived from it, so all three must agree after each change.
 */
public class LJTreeAdapter implements ListAdapter 
{
	private final String TAG          = "NCH";	
	private static final int DEFAULT_INDENT_WIDTH = 32;
	private static final int DEFAULT_IMAGE_WIDTH = 32;
	private static final int DEFAULT_IMAGE_HEIGHT = 32;
	private static final float DEFAULT_TEXT_SIZE = 14.0f;
	/**
	 * Row minimum height in multiples of the text size; getView turns it into pixels.
	 */
	private static final int AN_ROW_HEIGHT_CU  = 3;
	private static final int AN_OR_HORIZONTAL  = 0;
	private static final int AN_OR_VERTICAL    = 1;
	
	private Context ctx      = null;	
	private ListView listView = null;
	/**
	 * Pixels of left padding per tree level; level 0 gets none.
	 */
	private int iIndentWIdth = DEFAULT_INDENT_WIDTH;
	private Drawable collapseDrawable = null;
	private Drawable expandDrawable = null;
	/**
	 * Shown items in display order, rebuilt only by notifyDataSetChanged; null until the first
	 * rebuild, which getCount treats as empty.
	 */
	private LinkedList<TreeViewItem> visibleList=null;
	private TreeViewItem rootItem;
	/**
	 * Null when nothing is selected; getSelectedItemId then reports -1.
	 */
	private TreeViewItem selectedItem=null;
	private ArrayList<Integer> lxaImagesidList;
	private ArrayList<Integer> imagesidList;
	/**
	 * Last id handed out by the TreeViewItem constructor; starting at -1 makes the root, created
	 * in the adapter's constructor, take id 0 (TVI_ROOT).
	 */
	private int iLastAddedId=-1;
	/**
	 * Holds either a drawable resource id or a color value; bSelectedBackgroundColor says which
	 * one getView applies.
	 */
	private int iSelectedBackground;
	private boolean bSelectedBackgroundColor = false;
	private boolean bStyleCheck = false;
	private float textSize;	
	private DataSetObservable mDataSetObservable;
	
	private TreeViewOnItemClickListener treeViewOnItemClickListener;
	private TreeViewOnItemLongClickListener treeViewOnItemLongClickListener;
	
	/**
	 * In id arguments 0 names the root item, while in addChild's position argument 0 and -1 both
	 * mean append.
	 */
	private static final int TVI_ROOT = 0;
	private static final int TVI_LAST = -1;
    	
	public LJTreeAdapter(Context _ctx, ListView _listView)
	{
		ctx = _ctx;		
		listView = _listView;
		textSize = DEFAULT_TEXT_SIZE;
		iSelectedBackground = R.drawable.list_selected;
		
		mDataSetObservable = new DataSetObservable();
		
		treeViewOnItemClickListener = new TreeViewOnItemClickListener();
		listView.setOnItemClickListener(treeViewOnItemClickListener);
		treeViewOnItemLongClickListener = new TreeViewOnItemLongClickListener();
		listView.setOnItemLongClickListener(treeViewOnItemLongClickListener);
		
		// On each touch the list asks its parent not to intercept touch events, so an enclosing
		// scrolling container does not take gestures meant for the list; a scroll action lifts
		// that request. Returning false for other actions keeps normal list handling, including
		// item clicks.
		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				view.getParent().requestDisallowInterceptTouchEvent(true);
				switch(event.getAction() & MotionEvent.ACTION_MASK)
				{
	                case MotionEvent.ACTION_SCROLL:
	                	view.getParent().requestDisallowInterceptTouchEvent(false);
	                    return true;
				}
				return false;
			}
		});
		
		// Created here, before any other item, so it takes id 0.
		rootItem = new TreeViewItem();
	}
		
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int iPosition)
	{
		return true;
	}	    

	@Override
	public int getCount()
	{		
		return visibleList == null ? 0 : visibleList.size();
	} 
		
	@Override
	public Object getItem(int iPosition)
	{		
		return visibleList.get(iPosition);
	}    
	
	@Override
	public long getItemId(int position)
	{		
		return 1;
	} 
	
	@Override
	public int getItemViewType(int position)
	{		
		return -1;
	}	

	/**
	 * Builds a new row on every call and ignores convertView, so a row always matches the item's
	 * current state. Children go left to right: indent padding, an expand/collapse arrow or an
	 * empty placeholder, an optional icon, the text, a weighted spacer and an optional checkbox.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final TreeViewItem item = (TreeViewItem) getItem(position);
		
		LinearLayout layout = new LinearLayout(ctx);
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		layout.setLayoutParams(new AbsListView.LayoutParams(layoutParams));
		layout.setOrientation(AN_OR_HORIZONTAL);
		if(item == selectedItem)
		{			
			// A color from setSelectedBackgroundColor, else the selection drawable
			if(bSelectedBackgroundColor)
				layout.setBackgroundColor(iSelectedBackground);
			else
				layout.setBackgroundResource(iSelectedBackground);
		}
        // With the default 32 px per level, an item at level 2 starts 64 px in.
        layout.setPadding(calculateIndentation(item), 0, 0, 0);
        
        // Arrows appear only when both drawables were set and the item has children; a collapsed
        // item shows the expand image.
        if(expandDrawable != null && collapseDrawable != null && item.hasChildren())
        {
        	ImageView imageView = new ImageView(ctx);            
            if ( item.bCollapsed )
            {
            	imageView.setImageDrawable(expandDrawable);
            }
            else
            {
            	imageView.setImageDrawable(collapseDrawable);
            }
            
        	// On Click on expand/collapse arrows
        	imageView.setOnClickListener(new View.OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					if(item.bCollapsed)
					{
						item.expand();
					}
					else
					{
						item.collapse();
					}
					// expand and collapse already rebuild the list; this repeats the rebuild and
					// notification.
					notifyDataSetChanged();
				}				
			});
        	
        	LinearLayout.LayoutParams linearlayoutImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	linearlayoutImageParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        	imageView.setLayoutParams(linearlayoutImageParams);
            layout.addView(imageView);
        } else {
        	
        	LinearLayout emptyArrow = new LinearLayout(ctx);
        	// Keeps text aligned with rows that have an arrow. Without a collapse drawable it has no
        	// width.
        	emptyArrow.setLayoutParams(new LinearLayout.LayoutParams(collapseDrawable == null ? 0 : collapseDrawable.getMinimumWidth(),1));
        	
        	layout.addView(emptyArrow);
        }            
        
        // item.imageId is used as an index into imagesidList, and only positive values draw an
        // icon; new items default to -1.
        if(item.imageId > 0)
		{
        	ImageView imageView = new ImageView(ctx);
        	imageView.setImageResource(imagesidList.get(item.imageId));
			LinearLayout.LayoutParams linearlayoutImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    linearlayoutImageParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		    imageView.setLayoutParams(linearlayoutImageParams);
		    layout.addView(imageView);		    
		}
		        
        TextView tView = new TextView(ctx);
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Three text heights in pixels, rounded: with 14 sp and a scaledDensity of 2.0, 3 × 14 × 2
		// + 0.5 gives 84 px.
		tView.setMinimumHeight((int)(AN_ROW_HEIGHT_CU * textSize * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5));
        tView.setLayoutParams(linearLayoutParam);
        tView.setGravity(Gravity.CENTER_VERTICAL);
        tView.setText(item.text);
        // White text to stand out on the selected background.
        if(item == selectedItem)
        {			
        	tView.setTextColor(Color.WHITE);
		}
		
		layout.addView(tView);
				
		View dynamicSpacer = new View(ctx);
		LinearLayout.LayoutParams dynamicSpacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Weight 1 gives the spacer all remaining width, which pushes the checkbox to the row's
    	// right end.
    	dynamicSpacerParams.weight = 1;
    	dynamicSpacer.setLayoutParams(dynamicSpacerParams);
    	layout.addView(dynamicSpacer);
    	
    	if(bStyleCheck)
        {
			CheckBox chkBox = new CheckBox(ctx);
        	LinearLayout.LayoutParams chkLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);    	
        	chkLayoutParams.setMargins(10, 0, 10, 0);
        	// A focusable child in a list row would take focus and stop the list's item clicks.
        	chkBox.setFocusable(false);
        	chkLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;        	
        	chkBox.setLayoutParams(chkLayoutParams);
    	
        	chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        	{				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					Integer chkBoxId = (Integer) buttonView.getTag(); 
				}
			});
        	
        	layout.addView(chkBox);
        }
		return layout;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		mDataSetObservable.registerObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		mDataSetObservable.unregisterObserver(observer);
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{			
		return getCount() == 0;
	}
	
	/**
	 * Must run after any tree change: visibleList is rebuilt first, so observers that re-read the
	 * count and items see the new shape.
	 */
	public void notifyDataSetChanged()
	{		
		visibleList = getVisibleList();
		mDataSetObservable.notifyChanged();		  
	}
	
	/**
	 * Notifies observers only; visibleList is left as it is.
	 */
	public void notifyDataSetInvalidated()
	{
		mDataSetObservable.notifyInvalidated();		  
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}
		
	/**
	 * getView needs both this and setExpandDrawable to draw arrows; the collapse image's minimum
	 * width also sizes the placeholder on rows without arrows.
	 */
	void setCollapseDrawable (int iResId)
	{
		collapseDrawable = ctx.getResources().getDrawable(iResId);
	}
	
	void setExpandDrawable (int iResId)
	{
		expandDrawable = ctx.getResources().getDrawable(iResId);
	}
	
			
	/**
	 * A zero handle or command disables the click callback. handleSelChange writes the same
	 * pWindow field, so the later of the two calls sets the handle for both.
	 */
	public void handleItemClick(long pWindow, int iCommand)
	{
		treeViewOnItemClickListener.pWindow = pWindow;
		treeViewOnItemClickListener.iClickCommandId = iCommand;
	}
	
	/**
	 * A zero handle or command disables the long-press callback.
	 */
	public void handleLongClick(long pWindow, int iCommand)
	{
		treeViewOnItemLongClickListener.pWindow = pWindow;
		treeViewOnItemLongClickListener.iID = iCommand;
	}
	
	public void handleSelChange(long pWindow, int iCommand)
	{
		treeViewOnItemClickListener.pWindow = pWindow;
		treeViewOnItemClickListener.iSelChangeCommandId = iCommand;
	}
		
	/**
	 * Each native callback receives the window handle, the registered command id and the item id.
	 */
	public native void nativeTreeViewOnItemClick(long pWindow, int iCommandId, int iTreeViewItemSel);
	public native void nativeTreeViewOnItemLongClick(long pWindow, int iID, int iTreeViewItemSel);
	public native void nativeTreeViewSelChange(long pWindow, int iCommandId, int iTreeViewItemSel);
		
	/**
	 * Looks up an item anywhere in the tree; returns null when no item has that id.
	 */
	public TreeViewItem getItemById(int iId)
	{
		if(iId == TVI_ROOT)
			return rootItem;
		
		return getItemById(iId, rootItem);
	}
	
	/**
	 * Depth-first search in display order: each child is compared before its subtree is searched,
	 * and the first match wins; null when the subtree has no such id.
	 */
	private TreeViewItem getItemById(int iId, final TreeViewItem parentItem)
	{
		TreeViewItem childItem = null;
		for(int i=0; i<parentItem.childList.size(); i++)
		{
			if(parentItem.childList.get(i).id == iId)
			{
				childItem = parentItem.childList.get(i);
				return childItem;
			} else
			{
				childItem = getItemById(iId, parentItem.childList.get(i));
				if(childItem != null)
					return childItem;
			}
		}
		
		return childItem;
	}

	/**
	 * Its public fields are set through handleItemClick and handleSelChange and read on every tap.
	 */
	private class TreeViewOnItemClickListener implements AdapterView.OnItemClickListener
	{
		public long pWindow = 0;
		public int iClickCommandId = 0;
		public int iSelChangeCommandId = 0;
		
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, final int iPosition, long lRow) 
	    {
			// A tap on an already-selected item reports only the click, not a selection change.
			// The native side receives the item id, as from selectItem.
			final TreeViewItem item = (TreeViewItem) getItem(iPosition);
			
			if(item != selectedItem)
			{
				view.setSelected(true);
				selectedItem = item;
				
				if(pWindow != 0 && iSelChangeCommandId != 0)
					nativeTreeViewSelChange(this.pWindow, iSelChangeCommandId, item.id);
			}
			
			if(pWindow != 0 && iClickCommandId != 0 )
				nativeTreeViewOnItemClick(this.pWindow, iClickCommandId, item.id);
			
			// Rebuilds the rows so the new selection's background and white text appear.
			notifyDataSetChanged();
	    }
	}
	
	private class TreeViewOnItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		public long pWindow = 0;
		public int iID = 0;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int iPosition, long lRow)
		{
			final TreeViewItem item = (TreeViewItem) getItem(iPosition);
			
			// A long press always makes the item selected, but sends no selection-change callback
			// and does not rebuild the rows.
			view.setSelected(true);
			selectedItem = item;
			
			if(pWindow != 0 && iID != 0)
				nativeTreeViewOnItemLongClick(this.pWindow, iID, item.id);
			
			return true; //Flag this long click event as handled
		}
	}
	
	/**
	 * Synchronized so that two rebuilds do not interleave; each call returns a new list.
	 */
	public synchronized LinkedList<TreeViewItem> getVisibleList()
	{
		LinkedList<TreeViewItem>list = new LinkedList<TreeViewItem>();
		addVisibleChildrenToList(list,rootItem );
		
		return list;
	}
	
	/**
	 * Appends each child followed by its own visible descendants; a collapsed item is listed but
	 * its subtree is skipped. For root with children A (collapsed, holding A1) and B, the result
	 * is [A, B].
	 */
	private void addVisibleChildrenToList(final LinkedList<TreeViewItem> list, final TreeViewItem item)
	{
		if(!item.hasChildren())
			return;
		
		for(int i=0; i<item.childList.size(); i++)
		{
			final TreeViewItem currItem = item.childList.get(i);
			
			list.add(currItem);
			if(currItem.bCollapsed)
				continue;
			addVisibleChildrenToList(list, currItem);
		}
	}

	/**
	 * The root is level -1, so top-level items get no indentation.
	 */
	protected int calculateIndentation(final TreeViewItem item)
	{
		return iIndentWIdth * item.iLevel;
	}
	
	/**
	 * The stored value is the index getView uses to pick a resource from the first list passed to
	 * setImages.
	 */
	public void setImage(int iItemId, int iLxaImageId)
	{
		final TreeViewItem item = getItemById(iItemId);
		item.imageId = iLxaImageId;		
		notifyDataSetChanged();
	}
	
	public void setImages(ArrayList<Integer> _imagesidList, ArrayList<Integer> _lxaImagesidList)
	{
		imagesidList = _imagesidList;
		lxaImagesidList = _lxaImagesidList;
	}
	
	/**
	 * Empties the tree under the kept root and restarts the counter, so the next added item gets
	 * id 1 while the root keeps 0.
	 */
	public void Clear()
	{
		rootItem.childList.clear();
		selectedItem = null;
		iLastAddedId = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * iPrevId is used as a position in the parent's child list, not as an item id: 0 or -1 append,
	 * and any other value inserts at that index and must not exceed the list's size. Returns the
	 * new item's id.
	 */
	public int AddItem(String szString, int iLxaImageId, int iUserData, int iPrevId, int iParentId)
	{	
		TreeViewItem parentItem = getItemById(iParentId);
	    return parentItem.addChild(szString, iLxaImageId, iUserData, iPrevId).id;
	}
	
	public boolean removeItem(int iItemId)
	{	
		TreeViewItem item = getItemById(iItemId);
	    // Removing the selected item or one of its ancestors clears the selection.
	    for(TreeViewItem ancestor = selectedItem; ancestor != null; ancestor = ancestor.parent)
	    {
	    	if(ancestor == item)
	    		selectedItem = null;
	    }
	    // Only detaches the item from its parent's list.
	    return item.parent.removeChild(item);
	}
	
	public String getText(int iItemId)
	{
		return getItemById(iItemId).text;
	}
	
	public void setText(String szString, int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);
		item.text = szString;
		notifyDataSetChanged();
	}
	
	/**
	 * From now on getView paints the selected row with this color instead of the selection
	 * drawable.
	 */
	public void setSelectedBackgroundColor(int iCol)
	{
		iSelectedBackground = iCol;
		bSelectedBackgroundColor = true;
	}
	
	/**
	 * Returns 0 when no item has the id.
	 */
	public int getUserData(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);
		if (item != null)
		{
			return item.iUserData;
		}
		return 0;
	}
	
	public void setUserData(int iItemId, int iUserData)
	{
		TreeViewItem item = getItemById(iItemId);
		if (item != null)
		{
			item.iUserData = iUserData;
		}
	}
	
	public boolean hasChildren(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);
		return item.hasChildren();
	}

	/**
	 * Unlike a tap, this sends the selection-change callback even when the item was already
	 * selected, and it sends it after the rows are rebuilt.
	 */
	public void selectItem(int iItemId)
	{
		selectedItem = getItemById(iItemId);
		
		notifyDataSetChanged();
		
		if(treeViewOnItemClickListener.pWindow != 0 && treeViewOnItemClickListener.iSelChangeCommandId != 0)
			nativeTreeViewSelChange(treeViewOnItemClickListener.pWindow, treeViewOnItemClickListener.iSelChangeCommandId, iItemId);
	}
	
	public int getSelectedItemId()
	{		
		if ( selectedItem == null )
		{
			return -1;
		} else
		{
			return selectedItem.id;
		}
	}
	
	/**
	 * Returns the id of the next sibling under the same parent, or -1 for the last child or an
	 * unknown id. For siblings 5, 7 and 9, id 7 gives 9 and id 9 gives -1.
	 */
	public int getNextItemId(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);		
		if ( item == null )
		{
			return -1;
		} else
		{
			int iIndex = item.parent.childList.indexOf(item);
			if(iIndex == -1)
				return -1;
			
			if(item.parent.childList.size()-1 == iIndex)
				return -1;
			
			TreeViewItem childItem = item.parent.childList.get(++iIndex);   
			return childItem.id;
		}
	}

	/**
	 * Returns -1 for an unknown id or an item without children; id 0 gives the first top-level
	 * item.
	 */
	public int getFirstChild(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);		
		if ( item == null )
		{
			return -1;
		} else
		{
			if(item.id == -1)
			{
				return -1;
			} else if(item.childList.size() == 0)
			{
				return -1;
			} else {
				return item.childList.get(0).id;
			}
		}
	}

	/**
	 * Top-level items report 0, the root's id.
	 */
	public int getParent(int iItemId)
	{
		if(iItemId == TVI_ROOT)
			return -1; //root does'n have a parent
		
		return getItemById(iItemId).parent.id;
	}

	/**
	 * Acts only when the state changes; expand itself rebuilds the visible list and notifies
	 * observers.
	 */
	public void expandItem(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);		
		if ( item.bCollapsed )
		{
			item.expand();
		}
	}
	
	public void collapseItem(int iItemId)
	{
		TreeViewItem item = getItemById(iItemId);		
		if ( !item.bCollapsed )
		{
			item.collapse();
		}
	}
		
	/**
	 * An inner class, not a static one: its constructor draws ids from the adapter's iLastAddedId,
	 * and its changes call the adapter's notifyDataSetChanged.
	 */
	private class TreeViewItem
    {
		 int id;
		 int iLevel;
		 public String text;
		 int imageId;
		 public int iUserData;
		 public TreeViewItem parent;
		 public List<TreeViewItem> childList;
		 boolean bCollapsed;
        
        public TreeViewItem()
        {
        	// Ids grow by one per item created and are not reused until Clear resets the counter.
        	id = ++iLastAddedId;
        	// Only the root keeps level -1; addChild puts each child one level below its parent.
        	iLevel = -1;
        	parent = null;        	
        	imageId = -1;
        	childList = new ArrayList<TreeViewItem>();
        	bCollapsed = false;
        }
        
		public boolean hasChildren()
        {
            return childList.isEmpty() == false;
        }
        
        public TreeViewItem addChild(String szText, int iLxaImageId, int iUserData, int iPrev)
        {
            TreeViewItem childItem = new TreeViewItem();
            childItem.iLevel = this.iLevel + 1;
            childItem.iUserData = iUserData;
            childItem.parent = this;
            childItem.bCollapsed = false;
            childItem.imageId = iLxaImageId;
            if ( iPrev == TVI_ROOT )
            {
            	childList.add(childItem);
            } else if (iPrev == TVI_LAST )
            {
            	int iIndex = childList.size();
            	childList.add(iIndex, childItem);
            } else
            {
            	childList.add(iPrev, childItem);
            }           
        	childItem.text = szText;
        	// Each added child triggers a full rebuild of the visible list.
        	notifyDataSetChanged();
        	return childItem;
        }
        
        public boolean removeChild(TreeViewItem item)
        {
            // List.remove returns false when the item is not a child of this one.
            boolean bResult = childList.remove(item);
            notifyDataSetChanged();
            
            return bResult;
        }
        
        public void collapse()
        {
        	this.bCollapsed = true;
        	notifyDataSetChanged();
        }
        
        public void expand()
        {
        	this.bCollapsed = false;
        	notifyDataSetChanged();
        }
    }	
}
