package com.midadex.library;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * Only one LJPopupMenu stays open at a time: showing one dismisses every menu in the static list.
 */
public class LJPopupMenu extends PopupMenu
{
	private View anchorView;

	private int iOrientation = Configuration.ORIENTATION_UNDEFINED;

	private View.OnLayoutChangeListener layoutChangeListener;

	private static ArrayList<LJPopupMenu> lOpenMenus = new ArrayList<LJPopupMenu>();

	public LJPopupMenu(Context context, View anchor)
	{
		super(context, anchor);

		anchorView = anchor;
	}

	public LJPopupMenu(Context context, View anchor, int gravity)
	{
		super(context, anchor, gravity);

		anchorView = anchor;
	}

	public LJPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes)
	{
		super(context, anchor, gravity, popupStyleAttr, popupStyleRes);

		anchorView = anchor;
	}

	@Override
	public void show()
	{
		super.show();

		iOrientation = anchorView.getResources().getConfiguration().orientation;

		// dismiss the popup when the orientation changes; a menu shown again keeps one listener
		anchorView.removeOnLayoutChangeListener(layoutChangeListener);
		anchorView.addOnLayoutChangeListener(layoutChangeListener = new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Fires on any layout change of the anchor, but acts only when the orientation
				// differs from the one saved in show().
				if(iOrientation != anchorView.getResources().getConfiguration().orientation)
				{
					anchorView.removeOnLayoutChangeListener(this);

					// dismiss popup
					dismiss();

					// close sub menus if any
					Menu menu = getMenu();
					for(int i = 0, size = menu.size(); i < size; i++)
					{
						MenuItem item = getMenu().getItem(i);
						if(item.hasSubMenu())
						{
							item.getSubMenu().close();
						}
					}
				}
			}
		});

		// A menu closed by an outside touch is still listed; showing it again must not close it.
		lOpenMenus.remove(this);
		for(int i = 0; i < lOpenMenus.size(); i++)
		{
			lOpenMenus.get(i).dismiss();
		}
		lOpenMenus.clear();
		lOpenMenus.add(this);
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		// Keeps the static list and the anchor from holding dismissed menus.
		lOpenMenus.remove(this);
		anchorView.removeOnLayoutChangeListener(layoutChangeListener);
	}
}
