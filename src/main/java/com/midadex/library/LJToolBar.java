/*
 * Squeezes a toolbar's children to fit when a layout change leaves their combined width wider than
 * the toolbar. It sums the children's widths with and without horizontal padding. It then gives
 * every child the same left and right padding, taken from the space left over, with a floor of the
 * minimum.
 */
package com.midadex.library;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class LJToolBar extends RelativeLayout
{
	/**
	 * Used as-is when the children's padding-free widths already fill the toolbar, or when the
	 * even share would be smaller.
	 */
	private final static int		iMinButtonPadding = 2;

	public LJToolBar(Context context)
	{
		super(context);
	}


	@Override
	protected void onLayout(boolean bChanged, int iLeft, int iTop, int iRight, int iBottom)
	{
		super.onLayout(bChanged, iLeft, iTop, iRight, iBottom);
		
		if (bChanged && getChildCount() > 0)
		{
			final int	iToolbarWidth = iRight - iLeft;
			final int	iChildrenTotalWidth = GetChildrenTotalWidth();
			
			if (iChildrenTotalWidth > iToolbarWidth)
			{
				final int	iChildrenRawWidth = GetChildrenRawWidth();
				
				int			iPadding = iMinButtonPadding;
				
				// Share the free space evenly as left/right padding, never going below the minimum
				if (iChildrenRawWidth < iToolbarWidth)
				{
					// A 300-wide toolbar with three children of 240 raw width gives 60 / 6 = 10
					// padding per side.
					iPadding = Math.max((iToolbarWidth - iChildrenRawWidth) / (getChildCount() * 2), iMinButtonPadding);
				}
				
				SetChildrenWidthPadding(iPadding);
			}
		}
	}

	private int GetChildrenTotalWidth()
	{
		int iChildrenTotalW = 0;
		
		final int nChildren = getChildCount();
		
		for (int iIndex = 0; iIndex < nChildren; ++iIndex)
		{
			iChildrenTotalW += getChildAt(iIndex).getWidth();
		}
		
		return iChildrenTotalW;
	}

	private int GetChildrenRawWidth()
	{
		int iChildrenRawW = 0;
		
		final int nChildren = getChildCount();
		
		for (int iIndex = 0; iIndex < nChildren; ++iIndex)
		{
			final View	v = getChildAt(iIndex);
			
			// Subtracts the current horizontal padding, so the sum measures only child content.
			iChildrenRawW += (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
		}
		
		return iChildrenRawW;
	}

	private void SetChildrenWidthPadding(int iPadding)
	{
		final int nChildren = getChildCount();

		for (int iIndex = 0; iIndex < nChildren; ++iIndex)
		{
			final View	v = getChildAt(iIndex);

			v.setPadding(iPadding, v.getPaddingTop(), iPadding, v.getPaddingBottom());
		}
	}
}
