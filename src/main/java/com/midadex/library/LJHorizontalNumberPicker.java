/*
 * Provides a horizontal minus, text field and plus stepper whose value logic lives in native code.
 * The two image buttons call nativeStepBtnOnClick with the current step. Every edit of the text
 * field goes to nativeOnValueChanged once handleOnValueChanged has supplied a nonzero window
 * handle and command. The Java side only stores the min, max and step and reads or writes the
 * text, and the stored limits are never applied in this class. A static helper separately sets up
 * how a platform NumberPicker displays fractional or negative ranges.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.midadex.R;

import java.text.DecimalFormat;

class LJHorizontalNumberPicker extends LinearLayout {

    private Context ctx;
    private EditText edit = null;
	private ImageView minus = null;
	private ImageView plus = null;

	/**
	 * Default limits and step. The int setters overload the float ones and store the same fields,
	 * so setStep(2) and setStep(2f) are identical.
	 */
	private float fMin = 0.002f;
	private float fMax = 3600.0f;
	private float fStep = 0.1f;

	/**
	 * Native window handle and command id. While either is 0, text edits are not forwarded to
	 * native code.
	 */
	private long pWindow = 0;
	private int iChangeCommand = 0;
    /**
     * Set while a text change is being forwarded, or by suppressTextChangeEvent, so text written
     * during that time does not start another native round trip.
     */
    private boolean bIgnoreTextChange = false;



	public LJHorizontalNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
        ctx = context;
		init(false);
	}
	public LJHorizontalNumberPicker(Context context, boolean bDarkTheme) {
		super(context);
        ctx = context;
		init(bDarkTheme);
	}	
	
	public void handleOnValueChanged(long _pWindow, int iCommand) {
		pWindow = _pWindow;
		iChangeCommand = iCommand;
	}
	
	public void setMinValue(float min) {
		fMin = min;
	}

    public void setMaxValue(float max) {
		fMax = max;
	}

    public void setMinValue(int min) {
        fMin = min;
    }

    public void setMaxValue(int max) {
        fMax = max;
    }

	public void setStep(float _fStep) {
		fStep = _fStep;
	}

    public void setStep(int iStep) {
        fStep = iStep;
    }

	/**
	 * Parses the text as a float and truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
	 * Empty text gives 0, and text that is not a number throws NumberFormatException.
	 */
	public int getValue() {
        String value = edit.getText().toString();
        if (value.isEmpty()) return 0;
        else return (int)Float.parseFloat(value);
	}

    public void setValue(int iValue) {
        edit.setText(String.valueOf(iValue));
    }

    public void setValueFloat(float fValue) {
        edit.setText(String.valueOf(fValue));
    }

    public float getValueFloat() {
        String value = edit.getText().toString();
        if (value.isEmpty()) return 0;
        else return Float.parseFloat(value);
    }

    /**
     * The cast truncates, so the default minimum 0.002 is reported as 0 here; getMinValueFloat
     * returns the exact value.
     */
    public int getMinValue() {
        return (int)fMin;
    }
    public int getMaxValue() {
        return (int)fMax;
    }
    public float getMinValueFloat() {
        return fMin;
    }
    public float getMaxValueFloat() {
        return fMax;
    }

    public void setText(CharSequence s) {
        edit.setText(s);
    }
    public CharSequence getText() {
        return edit.getText();
    }
    /**
     * While true, onTextChanged returns at once, so setText calls made in between are not sent to
     * native code.
     */
    public void suppressTextChangeEvent(boolean bSuppress) {
        bIgnoreTextChange = bSuppress;
    }

	/**
	 * Children are added in the order minus, edit, plus, which is the order they appear in this
	 * LinearLayout. fStep is read inside each click callback rather than captured here, so a later
	 * setStep changes the step the buttons use.
	 */
	public void init(boolean bDarkTheme) {
		minus = new ImageView(ctx);
        minus.setImageResource(bDarkTheme ? R.drawable.minuswhite : R.drawable.minusblack);
        minus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeStepBtnOnClick(v, edit, fStep, false);
            }
        }));
        addView(minus);

        edit = new EditText(ctx);
        edit.setText("00");
        edit.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        edit.addTextChangedListener(textWatcher);
        addView(edit);

        plus = new ImageView(ctx);
        plus.setImageResource(bDarkTheme ? R.drawable.pluswhite : R.drawable.plusblack);
        plus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeStepBtnOnClick(v, edit, fStep, true);
            }
        }));
        addView(plus);

        // The input type has no decimal flag, yet setValueFloat can still put fractional text in
        // the field.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key is taken before the IME handles it and passed to the activity, so ctx must
        // be an Activity or the cast throws ClassCastException. All other keys keep their default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Activity activity = (Activity)(ctx);
            activity.onBackPressed();
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Native layout runs after the base class has placed the children, so it sees their final
		// bounds.
		super.onLayout(changed, l, t, r, b);

		nativeOnLayout(changed, l, t, r, b);
	}

	/**
	 * Swaps only the button icons; the text field keeps its look.
	 */
	public void setThemeImage(boolean bDarkTheme) {
        minus.setImageResource(bDarkTheme ? R.drawable.minuswhite : R.drawable.minusblack);
        plus.setImageResource(bDarkTheme ? R.drawable.pluswhite : R.drawable.plusblack);
	}
    
    public native void nativeOnLayout(boolean changed, int l, int t, int r, int b);
    public native boolean nativeOnValueChanged(long pWindow, int iCommand, boolean bIsInteger);
    public native void nativeStepBtnOnClick(View v, EditText edit, float fStep, boolean increment);




    /**
     * When the minimum is negative or the step is not 1, each picker value i is shown as fMinValue
     * + i * fStep with between iDecimalPlaces and 3 fraction digits. For example, min -1, step
     * 0.5, 1 place and value 3 show "0.5". In that case descendant focus is blocked so the shown
     * text cannot be typed over. Otherwise the formatter is removed and the inner field may take
     * focus.
     */
    public static void setNumberPickerFormatter(final NumberPicker numberPicker, final float fMinValue, final float fStep, final int iDecimalPlaces) {
        if (fMinValue < 0 ||
                fStep!=1) {
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            final NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
                @Override
                public String format(int iIndex) {
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(iDecimalPlaces);
                    df.setMaximumFractionDigits(3);
                    return df.format(fMinValue + iIndex * fStep);
                }
            };
            numberPicker.setFormatter(formatter);
        }
        else {
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
            numberPicker.setFormatter(null);
        }

        // Clears all input filters from the picker's first child when that child is an EditText,
        // so typed text is no longer limited by them.
        View v = numberPicker.getChildAt(0);
        if (v instanceof EditText) {
            ((EditText) v).setFilters(new InputFilter[]{});
        }
    }



    // Forwards edits of the text field to the native side
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (bIgnoreTextChange) return;
            bIgnoreTextChange = true;   // Guard against re-entry while the native side updates the text
            try {
                // The step decides integer mode: 1 % 1 == 0 gives true, while 0.1 % 1 gives false.
                boolean bIsInteger = fStep % 1 == 0;
                // The caret position is saved before the native call and restored after it, so the
                // caret stays where it was if native code rewrites the text.
                int cursorPosition = edit.getSelectionEnd();
                if (pWindow != 0 && iChangeCommand != 0) {
                    nativeOnValueChanged(pWindow, iChangeCommand, bIsInteger);
                }
                edit.setSelection(cursorPosition);
            } catch (Exception e) {
                // An exception is only logged, and the guard is still cleared on the next line, so
                // later edits are forwarded again.
                Log.d("NCH", LJDebug.GetMethodName() + " Unexpected exception. Thread will be terminated. ", e);
            }
            bIgnoreTextChange = false;
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

}
