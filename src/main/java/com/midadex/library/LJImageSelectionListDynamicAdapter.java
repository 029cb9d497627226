/*
 * Adapter for a selectable image list that keeps item labels and long data values in two parallel
 * lists, builds each item view with a native-drawn thumbnail and a label, and tints the selected
 * item. Touches on item views go to ListGestureListener, which takes the touched position from the
 * view tag and turns taps, double taps, scrolls and long presses into selection changes and
 * command ids sent to native code with pWindow. Most commands are queued on the Handler made by
 * the constructor, so the adapter must be built on a thread with a Looper, and it should be used
 * on that thread.
 */
package com.midadex.library;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.R;

import java.util.ArrayList;

public class LJImageSelectionListDynamicAdapter extends BaseAdapter {
	
	/**
	 * Fallback item size, applied whenever setItemSize gets a non-positive dimension; LayoutParams
	 * read it as pixels.
	 */
	private final static int DEFAULT_ITEM_WIDTH		= 85;
	private final static int DEFAULT_ITEM_HEIGHT	= 85;
	/**
	 * Cast to int, this becomes the initial text view height of 12 pixels.
	 */
	private final static float DEFAULT_TEXT_SIZE	= 12;

	/**
	 * Delay before a highlighted item is cleared and iSelected goes back to -1.
	 */
	private final static int SELECTION_DELAY_MS		= 300;
	private final static int AN_OR_VERTICAL			= LinearLayout.VERTICAL;

	private Context				context;
	/**
	 * labels and datas are parallel: index i in both is item i, and addItem and clear keep their
	 * lengths equal.
	 */
	private ArrayList<String>	labels;
	private ArrayList<Long>		datas;
	private LayoutInflater		inflater;
	private int					itemWidth;
	private int					itemHeight;

	private int					textViewHeight;
	/**
	 * -1 means no item is selected.
	 */
	private int					iSelected;

	
	private ListGestureListener gestureListener;
	/**
	 * Each command id starts at -1, and postCommandNotify sends only ids above 0, so an event
	 * whose handle method was never called sends nothing.
	 */
	private int					iSelChangeCommandId;
	private int					iItemClickCommandId;
	private int					iDoubleTapCommandId;
	private int					iBeginDragCommandId;
	/**
	 * pWindow goes with every nativeOnTouchEvent call and pCallback with every
	 * nativeCreateThumbnail call.
	 */
	private long				pWindow;
	private long				pCallback;
	/**
	 * True while a posted command has not run yet; postCommandNotify drops new commands meanwhile.
	 */
	private boolean				bIsCommandInProgress;
	
	private boolean 			bIsPersistentSelection;
	private boolean 			bHighlightSelected;
	/**
	 * Created on the constructing thread, so delayed clears and posted commands run on that
	 * thread's looper.
	 */
	private Handler 			handler;

	

	
	public LJImageSelectionListDynamicAdapter(Context _context, long _pWindow, long _pCallback) {
		context = _context;
		labels = new ArrayList<String>();
		datas = new ArrayList<Long>();
		itemWidth = DEFAULT_ITEM_WIDTH;
		itemHeight = DEFAULT_ITEM_HEIGHT;
		textViewHeight =(int)DEFAULT_TEXT_SIZE;
		iSelected = -1;
		gestureListener = new ListGestureListener();
		iSelChangeCommandId = -1;
		iItemClickCommandId = -1;
		iDoubleTapCommandId = -1;
		iBeginDragCommandId = -1;
		pWindow = _pWindow;
		pCallback = _pCallback;
		bIsPersistentSelection = false;
		bHighlightSelected = false;
		handler = new Handler();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    
	/**
	 * Returns the index of the new item; with 3 items already present it returns 3.
	 */
	public int addItem(String text, long itemData)
	{
		labels.add(text);
		datas.add(itemData);
		notifyDataSetChanged();

		return getCount() - 1;
	}

	public void clear()
	{
		labels.clear();
		datas.clear();
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range index changes nothing and returns false.
	 */
	public boolean replaceText(int idx, String text)
	{
		if ((idx < 0) || (idx >= labels.size()))
			return false;
		labels.set(idx, text);
		notifyDataSetChanged();
		return true;
	}

    public void handleSelChange(int iCommandId)
    {
    	iSelChangeCommandId = iCommandId;
    }
    
    public void handleItemClick(int iCommandId)
    {
    	iItemClickCommandId = iCommandId;
    }
    
    public void handleDoubleTap(int iCommandId)
    {
    	iDoubleTapCommandId = iCommandId;
    }
    
    public void handleBeginDrag(int iCommandId)
    {
    	iBeginDragCommandId = iCommandId;
    }
    
    /**
     * An out-of-range index returns 0, the same as an item whose stored data is 0.
     */
    public long getItemData(int index)
	{
		if( (index>=0) && (index<datas.size()) )
		{
			return datas.get(index);
		}
		return 0;
	}
	
	/**
	 * No redraw is requested, so the thumbnail built from the new data appears only when getView
	 * next binds that item.
	 */
	public void setItemData(int index, long data)
	{
		if( (index>=0) && (index<datas.size()) )
		{
			datas.set(index, data);
		}
	}
	
	/**
	 * Each dimension falls back on its own: setItemSize(120, 0) gives 120 by 85. The new size is
	 * applied on the next getView.
	 */
	public void setItemSize(int width, int height)
	{
		if(width > 0)
		{
			itemWidth = width;
		}
		else
		{
			itemWidth = DEFAULT_ITEM_WIDTH;
		}
		if(height > 0)
		{
			itemHeight = height;
		}
		else
		{
			itemHeight = DEFAULT_ITEM_HEIGHT;
		}
	}
	
	public void setTextViewHeight(int height)
	{
		textViewHeight = height;
	}
	
	/**
	 * A valid index selects and redraws; any other index clears iSelected without a redraw, so an
	 * existing tint stays until the next getView.
	 */
	public void setSelected(int index)
	{
		if( (index >= 0) && (index < getCount()) )
		{
			iSelected = index;
			notifyDataSetChanged();
		}
		else
		{
			iSelected = -1;
		}
	}

	public int getCount()
	{
		return labels.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public int getSelected()
	{
		return iSelected;
	}

	public boolean isPersistentSelection()
	{
		return bIsPersistentSelection;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			// The touch listener is attached only when a view is first inflated; it reads the tag
			// at touch time, so a recycled view reports the position it is bound to now.
			convertView = inflater.inflate(R.layout.isl_item, null);
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					final Integer tag = (Integer) v.getTag();
					return gestureListener.onTouch(tag, event);
				}
			});
		}

		final ImageView image = convertView.findViewById(R.id.ISLItemImage);
		image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		
		// Native code fills the image on every bind, given the position and that item's data
		// value.
		nativeCreateThumbnail(pCallback, image, position, getItemData(position));

		final TextView text = convertView.findViewById(R.id.ISLItemTextView);
		text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textViewHeight));
		text.setText(labels.get(position));
		
		// The touch listener above reads this tag to learn which item was touched.
		convertView.setTag(new Integer(position));
		final View layoutClearBackground = convertView;

		if (position == iSelected)
		{
			image.setColorFilter(0x7f5050FF);
			convertView.setBackgroundColor(0x7f5050FF);

			// With bIsPersistentSelection false, as the constructor sets it, the clear is always
			// scheduled; otherwise it runs only when a tap flagged bHighlightSelected.
			if (!bIsPersistentSelection || bHighlightSelected)
			{
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						image.clearColorFilter();
						layoutClearBackground.setBackgroundDrawable(null);
						bHighlightSelected = false;
						iSelected = -1;
					}
				}, SELECTION_DELAY_MS);
			}
		} 
		else
		{
			// A recycled view may still carry another item's tint, so it is cleared here.
			image.clearColorFilter();
			convertView.setBackgroundDrawable(null);
		}

		return convertView;
	}

	private native void nativeCreateThumbnail(long pCallback, ImageView thumbnail_image, int thumbnail_position, long thumbnail_data);

	private native void nativeOnTouchEvent(long pWindow, int iCommandId, int iItemIndex);

	private class ListGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private GestureDetector gestureDetector;
		/**
		 * iLastItemIndex follows every touch event, while iCurrentItemIndex is latched on down and
		 * reset to -1 once a gesture is handled, so one gesture yields one action.
		 */
		private int iLastItemIndex;
		private int iCurrentItemIndex;
		
	    public ListGestureListener()
	    {
	    	super();
	        gestureDetector = new GestureDetector(context, this);
	        gestureDetector.setOnDoubleTapListener(this);
	        iLastItemIndex = -1;
	        iCurrentItemIndex = -1;
	    }

	    /**
	     * onDown returns true, which keeps the detector receiving the rest of the gesture.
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
	        return true;
	    }

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent ev)
	    {
            // Anything to do?
            if (iCurrentItemIndex < 0)
            	return true;
            
            // Tapping the item that is already selected flags it, so getView schedules the delayed
            // clear even when selection is persistent.
            if(iSelected == iCurrentItemIndex)
            {
            	bHighlightSelected = true;
            }
            SelectCurrentItem();
            notifyDataSetChanged();
	        // The click is queued before the selection change, and the handler runs them in that
	        // order.
	        postCommandNotify(iItemClickCommandId, iCurrentItemIndex);
	        // The selection change goes with the click, not dropped as a repeat of it
	        bIsCommandInProgress = false;
	        postCommandNotify(iSelChangeCommandId, iCurrentItemIndex);
	        
	        // Reset the item index
	        iCurrentItemIndex = -1;
	        return true;
	    }
	    
	    @Override
	    public boolean onDoubleTap(MotionEvent ev)
	    {
            // Anything to do?
            if (iCurrentItemIndex < 0)
            	return true;

            if(iSelected == iCurrentItemIndex)
            {
            	bHighlightSelected = true;
            }
            SelectCurrentItem();
            notifyDataSetChanged();

            postCommandNotify(iDoubleTapCommandId, iCurrentItemIndex);

            // Reset the item index
            iCurrentItemIndex = -1;
	        return true;
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
            // Anything to do?
            if (iCurrentItemIndex < 0)
            	return true;
            // Unlike a tap, a scroll selects without asking for a redraw.
            SelectCurrentItem();
	        // Begin-drag on scroll calls native code at once instead of queuing, so a pending
	        // command does not block it.
	        if (iBeginDragCommandId > 0)
	        {
	        	nativeOnTouchEvent(pWindow, iBeginDragCommandId, iCurrentItemIndex);
	        }
	        // Reset the item index
	        iCurrentItemIndex = -1;
	        return true;
	    }
	    
	    @Override
        public void onLongPress(MotionEvent e)
        {
            // Anything to do?
            if (iCurrentItemIndex < 0)
            	return;
            SelectCurrentItem();

            // Long press sends the same begin-drag id, but queued, so it is dropped while another
            // command is pending.
            postCommandNotify(iBeginDragCommandId, iCurrentItemIndex);

            // Reset the item index
            iCurrentItemIndex = -1;
        }

	    /**
	     * Changes only iSelected; callers that need the tint shown call notifyDataSetChanged
	     * afterwards.
	     */
	    public void SelectCurrentItem()
	    {
	        if (iCurrentItemIndex < 0)
	        	return;
	        if (iSelected != iCurrentItemIndex)
	        {
	            iSelected = iCurrentItemIndex;
	        }
	    }

        private void postCommandNotify(final int iCommandId, final int iItemIndex)
	    {
            // Ids of 0 or less are ignored. While one command is queued, later ones are dropped;
            // a tap's click and selection change are both posted.
            if ((iCommandId > 0) && !bIsCommandInProgress) {
                bIsCommandInProgress = true;
                handler.post(new Runnable()
                {
                		@Override
                		public void run() {
		            		nativeOnTouchEvent(pWindow, iCommandId, iItemIndex);
		            		// The flag is cleared only after the native call returns.
		            		bIsCommandInProgress = false;
                		}
                	}
	            );
            }
	    }

	};
	
}
