/*
 * Makes a dialog whose back, OK, title-button and key events are passed to native callbacks with
 * the pDialog handle, and which cancels itself only when a native callback returns true. It also
 * keeps a list of menu items (id, text, enabled flag) that can be shown as a dropdown popup or as
 * the options menu. A chosen item's id goes to native with the separate mMenuHandler handle. Add
 * items with addMenu(int, String) before showMenu or onCreateOptionsMenu builds the views. Wire
 * the button listeners only after the content view is set.
 */
package com.midadex.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midadex.R;

import java.util.Enumeration;
import java.util.Vector;

public class LJDialog extends Dialog {

	/**
	 * Handle passed to every native dialog callback; the one-argument constructor leaves it at its
	 * default of 0.
	 */
	private long pDialog;
	/**
	 * Handle passed only to nativeOnOptionsItemSelected; it is 0 until setMenuHandler is called.
	 */
	private long mMenuHandler;
	/**
	 * Items in insertion order; both menu forms are built from this list, and enable flags are
	 * looked up in it by id.
	 */
	private Vector<LJMenuItem> mMainMenu;
    /**
     * Latest popup from showMenu; item click listeners dismiss whatever this field holds when they
     * fire.
     */
    private PopupWindow popup;
	
	public LJDialog(Context _context, int _theme, long _pDialog) {
		super(_context, _theme);
		pDialog = _pDialog;

		// Every menu method uses mMainMenu, so each constructor has to create it.
		CreateMenuStorage();
	}
	
	public LJDialog(Context _context) {
		super(_context);

		CreateMenuStorage();
	}
	
	/**
	 * Views are looked up in the dialog's current content, so call this after the content view is
	 * set; a missing id yields null and that view is skipped. One listener is shared, so the
	 * button and the chevron act the same.
	 */
	public void setDialogBackOnClickListener(final int iButtonId, final int iChevronId) {

		Button dialogBack = findViewById(iButtonId);
        ImageView dialogBackChevron = findViewById(iChevronId);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// close the dialog box if the native side allows it
				if (nativeOnTitleBackButton(pDialog)) {
					LJDialog.this.cancel();
				}
			}
		};
		
		if (dialogBack != null) {
			dialogBack.setOnClickListener(clickListener);
		}

        if (dialogBackChevron != null) {
            dialogBackChevron.setOnClickListener(clickListener);
        }
	}
	
	public void setDialogOkOnClickListener(final int iButtonId) {
		Button dialogOkButton = findViewById(iButtonId);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes only when native returns true; on false the click does nothing
				// more.
				if (nativeOnTitleOkButton(pDialog)) {
					LJDialog.this.cancel();
				}
			}
		};
		
		if (dialogOkButton != null) {
			dialogOkButton.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Also resets mMenuHandler to 0, so calling it later drops both the items and the handler.
	 */
	void CreateMenuStorage() {
		mMainMenu = new Vector<LJMenuItem>();
		mMenuHandler = 0;
	}
	
	/**
	 * Changes only the first item with this id and ignores unknown ids; a popup or menu already
	 * built keeps its old state.
	 */
	public void enableMenuItem(int id, boolean bEnabled) {
		Enumeration<LJMenuItem> en = mMainMenu.elements();
		while (en.hasMoreElements()) {
			LJMenuItem menuItem = en.nextElement();
			if (menuItem.id == id) {
				menuItem.enabled = bEnabled;
				return;
			}
		}
	}
	
	public boolean isMenuItemEnabled(int id) {
		Enumeration<LJMenuItem> en = mMainMenu.elements();
		while (en.hasMoreElements()) {
			LJMenuItem menuItem = en.nextElement();
			if (menuItem.id == id) {
				return menuItem.enabled;
			}
		}
		
		// An unknown id reads the same as a disabled item.
		return false;
	}
	
	/**
	 * Builds a new popup on each call from the current item list and anchors it below the given
	 * view. Being focusable and outside-touchable with a background set lets a touch outside close
	 * it.
	 */
	public void showMenu(Context context, View view) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_menu, null);
        final ScrollView popup_layout = layout.findViewById(R.id.popup_layout);
        LinearLayout popup_content = layout.findViewById(R.id.popup_content);
        popup = new PopupWindow(popup_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addMenu(context, popup_content);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(view);
    }

    /**
     * Items with id 0 or below are skipped, the same filter onCreateOptionsMenu uses. Each item's
     * id becomes its TextView's view id, so the click listener reads it back with v.getId(). All
     * rows share one LayoutParams with margins of 5 px left and right and 10 px top and bottom.
     */
    private void addMenu(Context context, LinearLayout popup_content) {
        Enumeration<LJMenuItem> en = mMainMenu.elements();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 10, 5, 10);

        while (en.hasMoreElements()) {
            LJMenuItem currentMenuItem = en.nextElement();
            if (currentMenuItem.id > 0) {
                final TextView text = new TextView(context);

                text.setLayoutParams(params);
                text.setId(currentMenuItem.id);
                text.setText(currentMenuItem.text);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text.setEnabled(currentMenuItem.enabled);

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed first; then the id goes to native, and native's
                        // result is not used.
                        popup.dismiss();
                        nativeOnOptionsItemSelected(mMenuHandler, v.getId());
                    }
                });
                popup_content.addView(text);
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Enumeration<LJMenuItem> en = mMainMenu.elements();
		while (en.hasMoreElements()) {
			LJMenuItem currentMenuItem = en.nextElement();
			if (currentMenuItem.id > 0) {
				menu.add(0, currentMenuItem.id, 0, currentMenuItem.text).setEnabled(currentMenuItem.enabled);
			}
		}
		// Returning true makes the built menu show.
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int iFeatureId, MenuItem item) {
		// Native gets the first chance; true means it handled the item and stops further handling.
		if (nativeOnOptionsItemSelected(mMenuHandler, item.getItemId())) {
			return true;
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Modifier keys go straight to default handling and never reach native. On key down, Enter
	 * goes to nativeOnEnterPressed instead of nativeOnKeyDown, and every key up goes to
	 * nativeOnKeyUp. Native results are ignored and the event always continues to super. For
	 * example, pressing and releasing Enter calls nativeOnEnterPressed and then nativeOnKeyUp.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		
		if (KeyEvent.isModifierKey(keyCode)) {
			return super.dispatchKeyEvent(event);
		}
		
		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				nativeOnEnterPressed(pDialog, keyCode, event);
			} else {
				nativeOnKeyDown(pDialog, keyCode , event);
			}
		}
		
		if (action == KeyEvent.ACTION_UP) {
			nativeOnKeyUp(pDialog, keyCode , event);
		}
		
		return super.dispatchKeyEvent(event);
	}
	
    /**
     * Duplicate ids are kept. Id lookups find only the first match, but both menus list every
     * copy.
     */
    public void addMenu(int menuItemId, String menuItemText) {
        LJMenuItem tmpItem = new LJMenuItem(menuItemId, menuItemText);
        mMainMenu.add(tmpItem);
    }
    
    public void clearMenu() {
    	mMainMenu.clear();
    }
    
    /**
     * The int is widened to long, so both overloads set the same field.
     */
    public void setMenuHandler(int pMenuHandler) {
    	mMenuHandler = pMenuHandler;
    }
    
    public void setMenuHandler(long pMenuHandler) {
    	mMenuHandler = pMenuHandler;
    }
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so back closes the dialog only when native returns
		// true.
		if (nativeOnBackPressed(pDialog)) {
			cancel();
		}
	}
	
	public native boolean nativeOnTitleOkButton(long pDialog);
    public native boolean nativeOnTitleBackButton(long pDialog);
    public native boolean nativeOnKeyDown(long pDialog, int keyCode, KeyEvent event);
    public native boolean nativeOnKeyUp(long pDialog, int keyCode, KeyEvent event);
    public native boolean nativeOnEnterPressed(long pDialog, int keyCode, KeyEvent event);
    public native boolean nativeOnOptionsItemSelected(long pMenuHandler, int iItemId);
    public native boolean nativeOnBackPressed(long pDialog);
}
