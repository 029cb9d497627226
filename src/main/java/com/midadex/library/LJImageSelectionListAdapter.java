/*
 * Backs a list widget whose items each show an image (a resource id or a bitmap) above a text
 * label, with a long data value and an optional group id per item, all held in parallel lists
 * indexed by position. getView builds a vertical LinearLayout row tagged with its position; the
 * row's touch listener hands events to one ListGestureListener, which turns taps, double taps,
 * scrolls and long presses into a selected index and native callbacks. Those callbacks carry the
 * window handle and a command id, and they fire only for command ids above zero. The selected row
 * is tinted. Unless selection is persistent, or unless the user tapped the row that was already
 * selected, a Handler removes the tint and clears the selection after 300 ms.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LJImageSelectionListAdapter extends BaseAdapter
{
	/**
	 * Time getView waits before it removes a highlight that is meant to fade.
	 */
	private static final int SELECTION_DELAY_MS = 300;
	private static final int DEFAULT_TEXT_PADDING = 5;
	private static final int AN_OR_VERTICAL = LinearLayout.VERTICAL; 
	private static final int DEFAULT_ITEM_WIDTH = 85;
	private static final int DEFAULT_ITEM_HEIGHT = 85;
	private static final float DEFAULT_TEXT_SIZE = 12;
	private Context context;

	//an item image is either a resource id or a bitmap
	private class ImageResource
	{
		/**
		 * The bitmap constructor sets id to 0 while this one leaves bmp null, so getView falls
		 * back to the resource id only when no bitmap is present.
		 */
		public ImageResource(int imageID) { id = imageID; }
		public ImageResource(Bitmap image) { bmp = image; id = 0; }
		public Integer id;
		public Bitmap bmp;
	}

	/**
	 * imageIDs, labels and datas grow and shrink together, and imageIDs alone sets getCount;
	 * groupIDs is filled only by the group overloads of addItem, so it can be shorter.
	 */
	private ArrayList<ImageResource> imageIDs; 
	private ArrayList<String> labels; //keeps track of text labels
	private ArrayList<Long> datas;
	private ArrayList<Integer> groupIDs; //keeps track of group associations
	private int itemWidth, itemHeight; 
	private int textViewHeight;
	/**
	 * Index of the highlighted item, or -1 for none.
	 */
	private int iSelected;
	private Handler handler; //handler to delay selection colored item unhighlighting
	private boolean bHasTouchListener;
	public boolean hasTouchListener() { return bHasTouchListener; }
	public void setHasTouchListener(boolean aTouchListener) { bHasTouchListener = aTouchListener; }

	//native callback for touch events
	private native void nativeOnTouchEvent(long pWindow, int iCommandId, int iItemIndex);

	//native callback for selection changes
	private native void nativeOnSelectionChange(long pWindow, int iCommandId, int iItemIndex);

	//set when the already selected item is tapped, so its highlight fades even with persistent selection
	private boolean bHighlightSelected; 

	//define callback commands
	private int iSelChangeCommandId;
	private int iItemClickCommandId;
	private int iDoubleTapCommandId;
	private int iBeginDragCommandId;
	/**
	 * Passed back unchanged as the first argument of every native callback.
	 */
	private long pWindow; //window handle

	private boolean bIsPersistentSelection; //whether the selected item stays highlighted instead of fading
	/**
	 * One GestureDetector serves all rows. onTouch records the row index before feeding the event,
	 * onDown latches it for the rest of the gesture, and each handler resets it to -1 so a gesture
	 * reports at most once.
	 */
	private class ListGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public ListGestureListener()
		{
			super();
			gestureDetector = new GestureDetector(context, this);
			// Without this, onSingleTapConfirmed and onDoubleTap would not be delivered.
			gestureDetector.setOnDoubleTapListener(this); //object is both
			iLastItemIndex = -1;
			iCurrentItemIndex = -1;
		}
		private GestureDetector gestureDetector;
		private int iLastItemIndex, iCurrentItemIndex;

		/**
		 * index is the position read from the touched row's tag.
		 */
		public boolean onTouch(int index, MotionEvent event)
		{
			iLastItemIndex = index;
			return gestureDetector.onTouchEvent(event);			
		}

		@Override
		public boolean onDown(MotionEvent ev) 
		{
			iCurrentItemIndex = iLastItemIndex;
			return true; //per protocol
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) 
		{			
			if (iCurrentItemIndex < 0) return true; //fail

			// Tapping the row that is already selected sets the flag, so getView fades it even
			// when selection is persistent.
			if (iSelected == iCurrentItemIndex) bHighlightSelected = true;
			SelectCurrentItem();
			notifyDataSetChanged();
			// Both the click command and the selection command go through nativeOnTouchEvent,
			// click first.
			if (iItemClickCommandId > 0) nativeOnTouchEvent(pWindow, iItemClickCommandId, iCurrentItemIndex);
			if (iSelChangeCommandId > 0) nativeOnTouchEvent(pWindow, iSelChangeCommandId, iCurrentItemIndex);			

			//invalidate
			iCurrentItemIndex = -1;
			return true;			
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) 
		{
			if (iCurrentItemIndex < 0) return true; //fail

			if (iSelected == iCurrentItemIndex) bHighlightSelected = true;
			SelectCurrentItem();			
			notifyDataSetChanged();
			if (iDoubleTapCommandId > 0) nativeOnTouchEvent(pWindow, iDoubleTapCommandId, iCurrentItemIndex);
			if (iSelChangeCommandId > 0) nativeOnTouchEvent(pWindow, iSelChangeCommandId, iCurrentItemIndex);			

			//invalidate
			iCurrentItemIndex = -1;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			if (iCurrentItemIndex < 0) return true; //fail

			// Unlike a tap, scroll and long press do not call notifyDataSetChanged, so the new
			// selection is not redrawn here before the begin-drag command is sent.
			SelectCurrentItem();
			if (iBeginDragCommandId > 0) nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);

			//invalidate
			iCurrentItemIndex = -1;
			return true;			
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{
			if (iCurrentItemIndex < 0) return; //fail

			SelectCurrentItem();
			if (iBeginDragCommandId > 0) nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);

			//invalidate
			iCurrentItemIndex = -1;
		}

		/**
		 * Only updates iSelected; each caller decides whether to redraw.
		 */
		public void SelectCurrentItem()
		{		
			if (iCurrentItemIndex < 0) return; //fail
			if (iSelected != iCurrentItemIndex) iSelected = iCurrentItemIndex;
		}
	}
	private ListGestureListener gestureListener; //tracks touches on the list items

	/**
	 * Starts with no selection and no registered commands; _pWindow is passed back to every native
	 * callback.
	 */
	public LJImageSelectionListAdapter(Context _context, long _pWindow, boolean _bIsPersistentSelection) 
	{
		context = _context;
		imageIDs = new ArrayList<ImageResource>();
		labels = new ArrayList<String>();
		datas = new ArrayList<Long>();
		groupIDs = new ArrayList<Integer>();
		itemWidth = DEFAULT_ITEM_WIDTH;
		itemHeight = DEFAULT_ITEM_HEIGHT;
		textViewHeight = (int)DEFAULT_TEXT_SIZE;
		iSelected = -1;
		gestureListener = new ListGestureListener();
		iSelChangeCommandId = -1;
		iItemClickCommandId = -1;
		iDoubleTapCommandId = -1;
		iBeginDragCommandId = -1;
		pWindow = _pWindow; 
		bIsPersistentSelection = _bIsPersistentSelection;
		bHighlightSelected = false;
		bHasTouchListener = false;
		handler = new Handler();
	}

	public int addItem(String text, int imageID, long aData)
	{		
        imageIDs.add(new ImageResource(imageID));
		labels.add(text);
		datas.add(aData);
		notifyDataSetChanged();
		
		// The new item's index, e.g. 2 when two items already existed.
		return getCount() - 1;
	}

	public int addItem(String text, Bitmap image, long aData)
	{		
        imageIDs.add(new ImageResource(image));
		labels.add(text);
		datas.add(aData);
		notifyDataSetChanged();
		
		return getCount() - 1;
	}
	public int addItem(String text, int imageID, long aData, int groupID)
	{
		// The group id is pushed before the item, so group ids line up with positions only when
		// every item is added through these overloads.
		groupIDs.add(groupID); 
		return addItem(text,imageID,aData);
	}

	public int addItem(String text, Bitmap image, long aData, int groupID)
	{
		groupIDs.add(groupID); 
		return addItem(text,image,aData);
	}

	public void clear()
	{
		imageIDs.clear();
		labels.clear();
		datas.clear();
		groupIDs.clear();
		notifyDataSetChanged();
	}

	public void deleteItem(final int idx) 
	{ 
		if (idx < 0 || idx >= getCount()) return;
		imageIDs.remove(idx);
		labels.remove(idx);
		datas.remove(idx);
		//items added without a group have no group entry
		if (idx < groupIDs.size()) groupIDs.remove(idx);
		notifyDataSetChanged();
	}

	public void replaceImage(final int idx, final Bitmap newImage)
	{
		if (idx < 0 || idx >= imageIDs.size()) return;
		imageIDs.set(idx, new ImageResource(newImage));
		notifyDataSetChanged();
	}

	public boolean replaceText(final int idx, final String text)
	{
		if (idx < 0 || idx >= labels.size()) return false;
		labels.set(idx, text);
		notifyDataSetChanged();
		return true;
	}

	/**
	 * Returns 0 for a bitmap item and -1 for an index outside the list.
	 */
	public int getImage(final int idx)
	{
		if (idx < 0 || idx >= imageIDs.size()) return -1;

		return imageIDs.get(idx).id;
	}

	/**
	 * The constructor starts these ids at -1, and every check uses > 0, so zero or a negative id
	 * turns that callback off.
	 */
	public void handleSelChange(int iCommandId){ iSelChangeCommandId = iCommandId;	}
	public void handleItemClick(int iCommandId){ iItemClickCommandId = iCommandId; }
	public void handleDoubleTap(int iCommandId){ iDoubleTapCommandId = iCommandId; }
	public void handleBeginDrag(int iCommandId){ iBeginDragCommandId = iCommandId; }
	
	public int getSelChangeCommandID(){ return iSelChangeCommandId; }
	public int getItemClickCommandID(){ return iItemClickCommandId; }
	public int getDoubleTapCommandID(){ return iDoubleTapCommandId; }
	public int getBeginDragCommandID(){ return iBeginDragCommandId; }
	
	public long getItemData(int index) 
	{ 
		// A stored value of 0 cannot be told apart from an index outside the list.
		if (index < 0 || index >= datas.size()) return 0;
		else return datas.get(index);
	}
	
	public void setItemData(int index, long aData)
	{ 
		if (index < 0 || index >= datas.size()) return;
		datas.set(index, aData);
	}

	/**
	 * Zero or negative sizes fall back to 85. getView applies the size only when it creates a row,
	 * so recycled rows keep their old size.
	 */
	public void setItemSize(final int newWidth, final int newHeight)
	{
		if (newWidth > 0) itemWidth = newWidth;
		else itemWidth = DEFAULT_ITEM_WIDTH;
		if (newHeight > 0) itemHeight = newHeight;
		else itemHeight = DEFAULT_ITEM_HEIGHT;
	}

	/**
	 * Like the item size, this only reaches rows built after the call.
	 */
	public void setTextViewHeight(final int newHeight) //ability to manually set the text-view height.
	{
		textViewHeight = newHeight;
	}
	
	public void setSelected(int index)
	{		
		// For example, index 7 in a list of 5 items becomes -1. The native selection callback runs
		// even when the selection did not change.
		if (index < 0 || index >= getCount()) index = -1; //clear out-of-bound index
		if (iSelected != index)
		{
			iSelected = index;
			notifyDataSetChanged();
		}
		if (iSelChangeCommandId > 0) nativeOnSelectionChange(pWindow, iSelChangeCommandId, iSelected);
	}

	public void setSelected(final String sSelection)
	{
		// For duplicate labels the first match wins. A missing label clears iSelected without a
		// redraw or a native callback.
		int idx = labels.indexOf(sSelection); 
		if (idx < 0 || idx >= getCount()) iSelected = -1;
		else
		{
			iSelected = idx;
			notifyDataSetChanged();
		}
	}
	@Override 
	public int getCount() 
	{
		return imageIDs.size();
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) {    	   
		return position;
	}

	public int getItemId(String text)
	{
		// Returns the position of the first item with this label, or -1 if none has it.
		int idx = labels.indexOf(text); 
		if (idx < 0 || idx >= getCount()) return -1;
		return idx;
	}

	public int getSelected(){ return iSelected; }
	public String getSelectedString() { return labels.get(iSelected); }
	public String getString(int index) 
	{ 
		if (index < 0 || index >= getCount()) return new String();
		else return labels.get(index); 
	}
	public int getGroupID(int index) 
	{
		// Also -1 for an item that has no group entry.
		if (index < 0 || index >= getCount() || index >= groupIDs.size()) return -1;
		else return groupIDs.get(index); 
	}
	public int getGroupID(String text)
	{
		int idx = labels.indexOf(text); 
		if (idx < 0 || idx >= getCount()) return -1;
		return getGroupID(idx);
	}

	public boolean isPersistentSelection(){ return bIsPersistentSelection; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout lnParent;

		// Rows are built only when there is no view to recycle. Because the listener reads the
		// row's tag, one listener serves whatever position the row shows later.
		if (convertView == null)
		{
			lnParent = new LinearLayout(context);
			lnParent.setOrientation(LinearLayout.VERTICAL);
			lnParent.setGravity(Gravity.CENTER);
			AbsListView.LayoutParams pLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lnParent.setLayoutParams(pLayout);

			ImageView item = new ImageView(context);
			AbsListView.LayoutParams imgLayout = new AbsListView.LayoutParams(itemWidth, itemHeight);
			item.setLayoutParams(imgLayout); 

			item.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The ids 0 and 1 are what the findViewById lookups below use to find the image and
			// the label again in a recycled row.
			item.setId(0);
			lnParent.addView(item);

			TextView text = new TextView(context);
			LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textViewHeight); //uses the custom text-view height.
			text.setLayoutParams(textLayout);
			text.setTextSize(DEFAULT_TEXT_SIZE);
			text.setPadding(DEFAULT_TEXT_PADDING, 0, DEFAULT_TEXT_PADDING, 0);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setMinWidth(0);
			text.setId(1);			
			lnParent.addView(text);			

			//multiplex touch and selections
			lnParent.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) 				   
				{
					// The tag is the position that this row was last bound to.
					Integer iCurrentHit = (Integer)view.getTag(); 			
					return gestureListener.onTouch(iCurrentHit, event);
				} 
			});
		}
		else lnParent = (LinearLayout)convertView;

		final ImageView img = lnParent.findViewById(0);
		ImageResource imgResource = imageIDs.get(position);
		if (imgResource.bmp != null) img.setImageBitmap(imgResource.bmp);
		else img.setImageResource(imgResource.id);
		TextView txt = lnParent.findViewById(1);
		txt.setText(labels.get(position));

		// Set on every bind, because a recycled row moves to a new position.
		lnParent.setTag(new Integer(position)); //for the touch event

		if (position == iSelected)
		{//highlight the selected item
			// The parts are red 0x50, green 0x50 and blue 0xff, so the packed result is
			// 0x7F5050FF: a half-transparent blue.
			final int alpha = 0x7f; 
			final int color = 0x5050ff; 
			final int red = (0x00ff0000 & color) >> 16; 
			final int green = (0x0000ff00 & color) >> 8;
			final int blue = (0x000000ff & color);
			//now convert to int
			final int highlightColor = alpha << 24 | red << 16 | green << 8 | blue; //argb 8888
			//now apply
			img.setColorFilter(highlightColor);
			lnParent.setBackgroundColor(highlightColor);
			// With persistent selection the highlight stays until the selected row is tapped
			// again.
			if (!bIsPersistentSelection || bHighlightSelected)
			{//fade out if not persistent or if user clicked
				// After 300 ms the runnable clears the tint, the background, the tap flag and
				// iSelected on the views captured at bind time. It does not call
				// notifyDataSetChanged.
				handler.postDelayed(new Runnable()
				{					
					@Override
					public void run() 
					{
						img.clearColorFilter(); //unhighlight
						lnParent.setBackgroundDrawable(null);
						bHighlightSelected = false;
						iSelected = -1; //clear the selection
					}

				}, SELECTION_DELAY_MS);
			}
		}
		else
		{//make sure item is decolored
			// A recycled row may still carry the tint from the position it showed before.
			img.clearColorFilter(); //unhighlight
			lnParent.setBackgroundDrawable(null);
		}
		return lnParent;
	}
}
