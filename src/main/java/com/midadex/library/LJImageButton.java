/*
 * Image button whose clicks and optional custom drawing are passed to native code through a
 * pointer kept in the view tag under COOL_BUTTON_PTR_KEY. A press posts a native click carrying
 * the view id, or separate down and up commands when up/down mode is set. The Handler makes that
 * call run after touch handling. setPressed does nothing and setBackgroundResource sets the image.
 * The real background comes from the border, background and theme flags.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.midadex.R;

public class LJImageButton extends ImageButton {

    /**
     * Nonzero window handle; while it is 0, owner drawing and click posting are skipped.
     */
    private long pWindow = 0;
    private Handler handler = null;
    private boolean bNoBorder = false;
    private boolean bShowBackground = true;
    private boolean bUpDown = false;
    private int iCommandUp = -1;
    private int iCommandDown = -1;
    private boolean bOwnerDraw = false;
    private boolean bIsDarkTheme = false;

    /**
     * Simple constructor to use when creating a button from code.
     * @param context The Context the button is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public LJImageButton(final Context context, long _pWindow) {
        super(context);

        InitCoolButton(_pWindow);
    }

    public LJImageButton(final Context context, long _pWindow, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        InitCoolButton(_pWindow);
    }

    public LJImageButton(final Context context, long _pWindow, final AttributeSet attrs) {
        this(context, _pWindow, attrs, 0);
    }

    private void InitCoolButton(long _pWindow) {
        pWindow = _pWindow;

        // A default Handler binds to the Looper of the constructing thread, so buttons must be
        // built on a thread that has one.
        handler = new Handler();
    }

    private void DestroyCoolButton() {
        pWindow = 0;
    }

    public void setUpDown(int iCommandUp, int iCommandDown) {
        bUpDown = true;
        this.iCommandUp = iCommandUp;
        this.iCommandDown = iCommandDown;
    }

    /**
     * Picks one of four background drawables. Dark theme selects the darktheme pair and bNoBorder
     * selects the noborder variant. With the background hidden it returns 0, which clears the
     * background.
     */
    private int _getBackgroundResource() {
		return
				bIsDarkTheme ? 
				bShowBackground ? bNoBorder ? R.drawable.coolbtn_background_noborder_darktheme : R.drawable.coolbtn_background_darktheme : 0 :
				bShowBackground ? bNoBorder ? R.drawable.coolbtn_background_noborder : R.drawable.coolbtn_background : 0;
	}
    public void setNoBorder(boolean _bNoBorder) {
        bNoBorder = _bNoBorder;
		
		// Calls the base class method, because the override below sets the image instead.
		super.setBackgroundResource(_getBackgroundResource());
    }
	public void setShowBackground(boolean _bShowBackground) {
		bShowBackground = _bShowBackground;
		
        super.setBackgroundResource(_getBackgroundResource());		
    }

    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        // only the left drawable is used, as the button image
        super.setImageResource(left);
    }
	/**
	 * Only stores the flag; the background is refreshed on the next setNoBorder or
	 * setShowBackground call.
	 */
	public void setDarkThemeStyle(boolean _bIsDarkTheme) {
		bIsDarkTheme = _bIsDarkTheme;
	}
	
	@Override
	public void setBackgroundResource(int iRes) {
		// Sets the button image, not the background
		super.setImageResource(iRes);
	}
	
	public void setOwnerDraw(boolean _bOwnerDraw) {
		bOwnerDraw = _bOwnerDraw;
	}
	
	public void realSetPressed(boolean bPressed) {
		// setPressed() below is ignored; this changes the pressed state for real.
		super.setPressed(bPressed);
	}

    @Override
    public void setPressed(boolean bPressed) {
        // Ignored. To change the pressed state, call realSetPressed(bPressed).
    }

    @Override
    public void onDraw(Canvas canvas) {
		if (!bOwnerDraw) {
			super.onDraw(canvas);
			return;
		}
        if (pWindow == 0) return;

        // Unboxes the tag, so an owner-drawn button needs its pointer tag set before it is drawn.
        nativeOnDraw((Long) getTag(R.id.COOL_BUTTON_PTR_KEY), canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Buttons not in up/down mode forward every event to native code, even when the window
        // handle is 0 or the button is disabled.
        if (!bUpDown) {
            nativeOnTouch(ev);
        }

        if (pWindow == 0) return false;
        if (!this.isEnabled()) return false;

        int action = ev.getAction();
        // On down, it posts the down command in up/down mode or the view id otherwise. On up, it
        // posts the up command only in up/down mode, so an ordinary button fires once per press,
        // not on release.
        if (action == MotionEvent.ACTION_DOWN) {
            Runnable r = new Runnable() {
                public void run() {
                    long pCppObj = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
                    nativeOnCoolButtonClick(pCppObj, bUpDown ? iCommandDown : LJImageButton.this.getId());
                }
            };
            handler.post(r);
        }
        else if (action == MotionEvent.ACTION_UP) {
            if (bUpDown) {
                Runnable r = new Runnable() {
                    public void run() {
                        long pCppObj = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
                        nativeOnCoolButtonClick(pCppObj, iCommandUp);
                    }
                };
                handler.post(r);
            }
        }
        // Returning true keeps the gesture, so later move and up events also arrive here.
        return true;
    }

    public native void nativeOnCoolButtonClick(long pCppObj, int buttonId);
    public native void nativeOnDraw(long pCppObj, Canvas canvas);
    public native void nativeOnTouch(MotionEvent ev);
}
