/*
 * Horizontally scrolling strip that puts a GridView inside a LinearLayout and forces the grid into
 * one row: _updateLayout sets the column count to the adapter's item count and the grid width to
 * that count times the column width. The layout is recomputed on size changes and whenever the
 * view becomes visible, so an adapter must be set by then. The grid's own touch handling is turned
 * off, leaving scrolling to the outer view.
 */
package com.midadex.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

class LJImageSelectionList_Horizontal extends HorizontalScrollView {
	
		/**
		 * Stays 0 until setColumnWidth, and a 0 width makes the grid 0 wide in _updateLayout.
		 */
		private int							iColumnWidth;
		private boolean						bBaseAdapterUsed;
		private GridView					gridView;
		private LinearLayout				layout;
	
		@SuppressWarnings("deprecation")
		public LJImageSelectionList_Horizontal(Context context)
		{
			super(context);
			
			// Initialize members
			iColumnWidth = 0;
			bBaseAdapterUsed = false;
			
			// Place the grid view into horizontal scroll view
			gridView = new GridView(context);
			layout = new LinearLayout(context);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			this.addView(layout);
			layout.addView(gridView);
	        
			setScrollbarFadingEnabled(false);
			// Returning true consumes the touch, so the grid does not run its own touch handling,
			// such as scrolling.
			gridView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});
		}
		
		public boolean isBaseAdapter()
		{
			return bBaseAdapterUsed;
		}
		
		public void setBaseAdapter(BaseAdapter adapter)
		{
			gridView.setAdapter(adapter);
			// Set once an adapter is given and never cleared, so isBaseAdapter reports whether
			// setBaseAdapter has ever run.
			bBaseAdapterUsed = true;
		}
		
		public BaseAdapter getBaseAdapter()
		{
			return (BaseAdapter) gridView.getAdapter();
		}
		
		@Override
		protected void onSizeChanged(int iWidth, int iHeight, int iOldWidth, int iOldHeight)
		{
			_updateLayout();
		}
		
		@Override
		protected void onVisibilityChanged(View changedView, int visibility)
		{
			if (visibility == View.VISIBLE)
			{
				_updateLayout();
			}
		}
		
		public void setColumnWidth(int iWidth)
		{
			iColumnWidth = iWidth;
			// Kept in iColumnWidth too, since the grid width is computed from it.
			gridView.setColumnWidth(iWidth);
		}
		
		public void setVerticalSpacing(int iSpacing)
		{
			gridView.setVerticalSpacing(iSpacing);
		}
		
		public void setHorizontalSpacing(int iSpacing)
		{
			gridView.setHorizontalSpacing(iSpacing);
		}
		
		public void setSelection(int iSelect)
		{
			gridView.setSelection(iSelect);
		}
		
		public void setGravity(int iGravity)
		{
			gridView.setGravity(iGravity);
		}
		
		@Override
		public void setScrollBarDefaultDelayBeforeFade(int iDelay)
		{
			gridView.setScrollBarDefaultDelayBeforeFade(iDelay);
		}
		
		@SuppressWarnings("deprecation")
		private void _updateLayout()
		{
			
			// Update the number of columns
			gridView.setNumColumns(gridView.getAdapter().getCount());
			// With 10 items and a 85 pixel column width the grid gets 10 columns and is 850 pixels
			// wide, which is wider than the screen and so scrolls.
			int iGridWidth = gridView.getAdapter().getCount() * iColumnWidth;
			gridView.setLayoutParams(new LinearLayout.LayoutParams(iGridWidth, LayoutParams.MATCH_PARENT));
		}
	
}
