/*
 * A Button that bridges to a native window. Its background comes from a bit set of style flags
 * plus theme and visibility switches. It remembers the four compound drawable resource IDs so that
 * background and style changes can reapply them, and it replaces the right-hand drawable with a
 * dropdown arrow for dropdown buttons. Touches go to native code as posted clicks, and owner-draw
 * buttons hand their canvas to native code. The native object pointer is read as a Long from the
 * view tag R.id.COOL_BUTTON_PTR_KEY, so that tag must be set before touches or owner drawing
 * happen.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.midadex.R;

public class LJCoolButton extends Button {
	private boolean bVertical;
	/**
	 * Native window handle. DestroyCoolButton sets it to zero, and a zero value stops touch
	 * handling and owner drawing.
	 */
	private long pWindow;
	private int iResId;
	private boolean bShowBackground = true;
	private boolean bIsDarkTheme = false;
	private boolean bOnDrawAlignment = false;
	/**
	 * Resource IDs last passed to setCompoundDrawablesWithIntrinsicBounds, where zero means no
	 * drawable. They are kept so that background and flag changes can reapply them.
	 */
	private int iResLeft, iResTop, iResRight, iResBottom;
	/**
	 * Once set by setCompoundBottomTextDrawablesWithIntrinsicBounds, nothing resets it, and the
	 * int-based drawable paths stop replacing the compound drawables.
	 */
	private	boolean bDrawableText = false;

	private Handler handler;	// handler used for posting events to the UI thread
	
	// Up-Down Button support
	private boolean bUpDown = false;
	/**
	 * These stay -1 until setUpDown assigns real command IDs.
	 */
	private int iCommandUp = -1, iCommandDown = -1;

	// Drop Down Button support
	private int iDropDownCommandID = -1;

	private int iFlags;
	private final static int FLAG_NOBORDER = 1;
	private final static int FLAG_DROPDOWN = 2;
	private final static int FLAG_CHECKSTYLE = 4;
	private final static int FLAG_CHECKED = 8;
	private final static int FLAG_OWNERDRAW = 16;

	public LJCoolButton(Context context, long _pWindow, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitCoolButton(_pWindow);
	}

	private boolean isCheckStyle() { return (iFlags & FLAG_CHECKSTYLE) != 0; }

	public LJCoolButton(Context context, long _pWindow, AttributeSet attrs) {
		this(context, _pWindow, attrs, 0);
	}

	public LJCoolButton(Context context, long _pWindow) {
		super(context);
		InitCoolButton(_pWindow);
	}

	/**
	 * Every constructor reaches this, because the three-argument one delegates to the
	 * four-argument one. new Handler() binds to the constructing thread's looper, so the button
	 * must be built on a thread with a looper, normally the UI thread.
	 */
	private void InitCoolButton(long _pWindow) {
		pWindow = _pWindow;
		handler = new Handler();
		bVertical = false;
		iResLeft = iResTop = iResRight = iResBottom = 0;
		iFlags = 0;
	}

	private void DestroyCoolButton() {
		pWindow = 0;
	}

	private int _getBackgroundResource() {
		if (!bShowBackground)
			return 0;
		else if (bIsDarkTheme) {
			if ((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
				return R.drawable.coolbtn_background_noborder_darktheme;
			if (isCheckStyle())
				return isChecked() ? R.drawable.button_darktheme_pressed : R.drawable.button_darktheme_normal;
			return R.drawable.coolbtn_background_darktheme;
		} else {
			if ((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
				return R.drawable.coolbtn_background_noborder;
			if (isCheckStyle())
				return isChecked() ? R.drawable.coolbtn_checkstyle_background_checked : R.drawable.coolbtn_checkstyle_background;
			return R.drawable.coolbtn_background;
		}
	}
	public void setUpDown(int iCommandUp, int iCommandDown) {
		bUpDown = true;
		this.iCommandUp = iCommandUp;
		this.iCommandDown = iCommandDown;
	}

	public void setDropDownCommandID(int iCommandID) {
		iDropDownCommandID = iCommandID;
	}

	public void setVertical(boolean _bVertical) {
		bVertical = _bVertical;
	}

	public boolean isVertical() {
		return bVertical;
	}
	
	public void setNoBorder(boolean bNoBorder) {
		if (bNoBorder)
			iFlags |= FLAG_NOBORDER;
		else
			iFlags &= ~FLAG_NOBORDER;

		// Calling super skips this class's override, so the compound drawables are not reapplied
		// here.
		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public void setShowBackground(boolean _bShowBackground) {
		bShowBackground = _bShowBackground;
		super.setBackgroundResource(_getBackgroundResource());
	}

	public void setOwnerDraw(boolean bOwnerDraw) {
		if (bOwnerDraw)
			iFlags |= FLAG_OWNERDRAW;
		else
			iFlags &= ~FLAG_OWNERDRAW;
	}

	public void setDropdown(boolean bDropdown) {
		if (bDropdown)
			iFlags |= FLAG_DROPDOWN;
		else
			iFlags &= ~FLAG_DROPDOWN;

		// re-set the background and then the drawables
		super.setBackgroundResource(_getBackgroundResource());

		// The arrow stands in for the stored right drawable only while the flag is set, and
		// clearing the flag puts iResRight back. This runs even when bDrawableText is set.
		super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, (iFlags & FLAG_DROPDOWN) != 0 ? R.drawable.coolbtn_dropdown : iResRight, iResBottom);
	}

	public void setCheckStyle(boolean bCheckStyle) {
		if (bCheckStyle) {
			iFlags |= FLAG_CHECKSTYLE;
			// Forces the background on, since the checked look of a check-style button is carried
			// by its background.
			setShowBackground(true);	// b/c we need to change background...
		} else
			iFlags &= ~FLAG_CHECKSTYLE;
			
		// Recomputes the background in both cases; when the flag is cleared, this is the only
		// background update.
		super.setBackgroundResource(_getBackgroundResource());

		// note: see comment in setDropdown
		super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, iResRight, iResBottom);
	}
	
	/**
	 * After every normal draw, native alignment runs with this resource ID.
	 */
	public void setOnDrawAlignment(int resId) {
		iResId = resId;
		bOnDrawAlignment = true;
	}

	/**
	 * Only stores the theme; it takes effect at the next background recompute, such as
	 * setNoBorder, setShowBackground, setCheckStyle or setChecked.
	 */
	public void setDarkThemeStyle(boolean _bIsDarkTheme) {
		bIsDarkTheme = _bIsDarkTheme;
	}
	
    @Override
	public void onDraw(Canvas canvas)
	{
		// Normal buttons draw as a Button and then optionally call native alignment. Owner-draw
		// buttons skip Button drawing entirely and pass the canvas to native code, using the
		// pointer from the view tag.
		if ((iFlags & FLAG_OWNERDRAW) == 0) {
			super.onDraw(canvas);
			if (bOnDrawAlignment)
				nativeImageButtonAlignment(pWindow, this, iResId, bDrawableText);
		} else {
			if (pWindow == 0)
				return;
			nativeOnDraw((Long) getTag(R.id.COOL_BUTTON_PTR_KEY), canvas);
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		// override to set our custom image id's
		// note: the right drawable is replaced by the dropdown arrow for dropdown buttons
		iResLeft = left;
		// Always stores the IDs, but applies them only outside text-drawable mode, with the
		// dropdown arrow substituted on the right when FLAG_DROPDOWN is set.
		iResTop = top;
		iResRight = right;
		iResBottom = bottom;

		if (!bDrawableText)
			super.setCompoundDrawablesWithIntrinsicBounds(left, top, (iFlags & FLAG_DROPDOWN) != 0 ? R.drawable.coolbtn_dropdown : right, iResBottom);
	}
	
	/**
	 * Switches to text-drawable mode. Stored IDs of zero become null, the right slot always gets
	 * the dropdown arrow whatever the flag says, and the given Drawable goes to the bottom.
	 */
	public void setCompoundBottomTextDrawablesWithIntrinsicBounds(Drawable drawableText) {
		bDrawableText = true;
		super.setCompoundDrawablesWithIntrinsicBounds(iResLeft == 0 ? null : getContext().getDrawable(iResLeft), 
				iResTop == 0 ? null : getContext().getDrawable(iResTop), 
				getContext().getDrawable(R.drawable.coolbtn_dropdown), drawableText);
	}
	@Override
	public void setBackgroundResource(int iRes) {
		// Outside text-drawable mode, every external background change also reapplies the stored
		// drawables, with the dropdown substitution.
		super.setBackgroundResource(iRes);
		
		if (!bDrawableText)
			super.setCompoundDrawablesWithIntrinsicBounds(iResLeft, iResTop, (iFlags & FLAG_DROPDOWN) != 0 ? R.drawable.coolbtn_dropdown : iResRight, iResBottom);
	}
	
	/**
	 * The only route to Button's pressed state, because setPressed below discards every call.
	 */
	public void realSetPressed(boolean bPressed) {
		super.setPressed(bPressed);
	}
	
	@Override
	public void setPressed(boolean bPressed) {
		; // stub: pressed state changes are ignored, use realSetPressed instead
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// nativeOnTouch runs before the window and enabled checks, so it also receives events for
		// disabled or destroyed buttons.
		if (!bUpDown)
			nativeOnTouch(ev); // not called for updown buttons
		if (pWindow == 0 || !isEnabled()) {
			// Returning false declines the gesture, so later events of that gesture are not
			// delivered to this view.
			return false;
		}
		
		final int action = ev.getAction();

		// Check-style buttons toggle on ACTION_UP, so a full tap toggles once.
		if (action == MotionEvent.ACTION_UP) {
			// The toggle happens right away, and the click below is posted, so it runs after the
			// toggle.
			if (isCheckStyle())
				setChecked(!isChecked());
			// Command ID precedence is dropdown, then up-down, then the view ID; a dropdown button
			// that is also up-down reports iDropDownCommandID. The tag is read when the runnable
			// runs, not at touch time.
			Runnable longTask = new Runnable() {
				public void run() {	// call native code (UI thread)
					long pCppObj = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);

					int iControlID;
					if (isDropDown())
						iControlID = iDropDownCommandID;
					else if (bUpDown)
						iControlID = LJCoolButton.this.iCommandUp;
					else
						iControlID = getId();

					nativeOnCoolButtonClick(pCppObj, iControlID);
				}
			};
			handler.post(longTask);
		} else if (action == MotionEvent.ACTION_DOWN) {
			// up-down logic
			Runnable longTask = new Runnable() {
				public void run() {	// call native code (UI thread)
					long pCppObj = (Long) getTag(R.id.COOL_BUTTON_PTR_KEY);
					if (bUpDown)
						nativeOnCoolButtonClick(pCppObj, iCommandDown);
				}
			};
			handler.post(longTask);
		}
		// Every other action, such as a move or cancel, is consumed without any effect.
		return true;
	}

	public void setChecked(boolean bChecked) {
		if (bChecked)
			iFlags |= FLAG_CHECKED;
		else
			iFlags &= ~FLAG_CHECKED;

		// if this is is a noborder button, then toggle backgroud visibility
		if ((iFlags & FLAG_NOBORDER) == FLAG_NOBORDER)
			bShowBackground = bChecked;

		super.setBackgroundResource(_getBackgroundResource());
	}
	
	public boolean isChecked() {
		return (iFlags & FLAG_CHECKED) != 0;
	}
	
	public boolean isDropDown() {
		return (iFlags & FLAG_DROPDOWN) != 0;
	}

	public boolean isTopResValid() {
		return iResTop != 0;
	}
	
	public boolean isTextImageCoolButton() {
		return bDrawableText;
	}
	/**
	 * These four methods are JNI entry points implemented in native code.
	 */
	public native void nativeImageButtonAlignment(long pWindow, View view, int resId, boolean bDrawableText);
	public native void nativeOnCoolButtonClick(long pCppObj, int iCommandId);
	public native void nativeOnDraw(long pCppObj, Canvas canvas);
	public native void nativeOnTouch(MotionEvent ev);
}
