/*
 * Exercises the library's picker widgets under Robolectric: LJHorizontalNumberPicker with its step
 * buttons and value reports, the static NumberPicker formatter, LJTimePicker's 12- and 24-hour
 * display and LJDateTimeField's text and click report. The two shadow classes replace the native
 * methods these widgets call and write each call into InWindow's shared log, so the assertions
 * compare logged strings. Each test builds its widget with InWindow.start and InWindow.open before
 * checking it.
 */
package com.midadex.library;

import static com.midadex.library.InWindow.calls;
import static com.midadex.library.InWindow.log;
import static com.midadex.library.InWindow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJPickersTest.ShadowPicker.class, LJPickersTest.ShadowDateClick.class})
public class LJPickersTest {

	// Stands in for the picker's native step and value-change methods, logging their arguments;
	// the value hook returns true.
	@Implements(LJHorizontalNumberPicker.class)
	public static class ShadowPicker extends ShadowLinearLayout {
		@Implementation protected void nativeStepBtnOnClick(View v, EditText edit, float fStep, boolean bIncrement) { log("step " + fStep + " " + bIncrement); }
		@Implementation protected boolean nativeOnValueChanged(long p, int iCommand, boolean bIsInteger) { log("value " + p + " " + iCommand + " " + bIsInteger); return true; }
	}

	// Logs the native date/time click with its handle and id instead of calling native code.
	@Implements(LJDateTimeClickedListener.class)
	public static class ShadowDateClick {
		@Implementation protected void nativeOnDateTimeClick(View v, long p, int iID) { log("date " + p + " " + iID); }
	}

	// Advances the paused main looper's clock by the given milliseconds and runs whatever falls
	// due, so held-button repeats fire at exact times.
	private static void wait(int iMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(iMs));
	}

	@Test
	public void numberPickerStepsRepeatsWhileHeldAndReportsValues() throws Exception {
		LJHorizontalNumberPicker picker = new LJHorizontalNumberPicker(InWindow.start(), false);
		InWindow.open(5L, picker);
		// Sets the handle 5 and command 8 that every later value report carries.
		picker.handleOnValueChanged(5L, 8);
		View minus = picker.getChildAt(0), plus = picker.getChildAt(2);
		EditText edit = (EditText) picker.getChildAt(1);

		tap(plus, MotionEvent.ACTION_DOWN);
		assertTrue(plus.isPressed());
		// Pressing down steps once straight away, and no repeat has run by 499 ms.
		wait(499);
		assertEquals(1, calls.size());
		// At 500 ms the first repeat fires and at 600 ms the second, giving three increments
		// before the release.
		wait(1);
		wait(100);
		tap(plus, MotionEvent.ACTION_UP);
		// A full second after the release adds no step, so ACTION_UP ends the repeat.
		wait(1000);
		assertFalse(plus.isPressed());
		tap(minus, MotionEvent.ACTION_DOWN);
		// A quick tap on minus gives a single decrement.
		tap(minus, MotionEvent.ACTION_UP);
		// The default step here is 0.1.
		assertEquals(Arrays.asList("step 0.1 true", "step 0.1 true", "step 0.1 true", "step 0.1 false"), calls);

		calls.clear();
		picker.setValueFloat(2.5f);
		assertEquals(2.5f, picker.getValueFloat(), 0);
		// The integer getter does not round 2.5 up.
		assertEquals(2, picker.getValue());
		picker.setStep(1);
		picker.setValue(2);
		edit.setSelection(1);
		// With the cursor after the "2", typing 7 makes the text "27", which the picker reads back
		// as its value.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		assertEquals(27, picker.getValue());
		picker.suppressTextChangeEvent(true);
		picker.setValue(9);
		picker.suppressTextChangeEvent(false);
		// Only three reports arrive, each with the handle and command set earlier; the first
		// carries false for the integer flag and the rest true.
		assertEquals(Arrays.asList("value 5 8 false", "value 5 8 true", "value 5 8 true"), calls);
	}

	@Test
	public void numberPickerFormatterShowsValuesFromMinimumAndStep() throws Exception {
		NumberPicker picker = new NumberPicker(InWindow.start());
		InWindow.open(5L, picker);
		picker.setMaxValue(10);
		picker.setValue(2);
		// Minimum 0.5, step 0.25 and 2 decimals: index 3 shows 0.5 + 3 × 0.25 = 1.25.
		LJHorizontalNumberPicker.setNumberPickerFormatter(picker, 0.5f, 0.25f, 2);
		EditText text = (EditText) picker.getChildAt(0);
		picker.setValue(3);
		assertEquals("1.25", text.getText().toString());
		// This fractional setup blocks focus from the inner text field, while the plain integer
		// setup below restores FOCUS_BEFORE_DESCENDANTS.
		assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, picker.getDescendantFocusability());

		LJHorizontalNumberPicker.setNumberPickerFormatter(picker, 0, 1, 0);
		picker.setValue(2);
		assertEquals("2", text.getText().toString());
		assertEquals(ViewGroup.FOCUS_BEFORE_DESCENDANTS, picker.getDescendantFocusability());
	}

	@Test
	public void timePickerShowsTwelveOrTwentyFourHours() throws Exception {
		LJTimePicker time = new LJTimePicker(InWindow.start());
		InWindow.open(5L, time);
		// Child 0 is the hour picker and child 5 the AM/PM picker; child 4 is the one hidden by
		// showSeconds(false).
		NumberPicker hours = (NumberPicker) time.getChildAt(0), amPm = (NumberPicker) time.getChildAt(5);
		time.setIs24HourView(false);
		time.setCurrentHour(15);
		time.setCurrentMinute(4);
		// In 12-hour view hour 15 shows as 3 with PM selected.
		assertEquals(3, hours.getValue());
		assertEquals("PM", amPm.getDisplayedValues()[amPm.getValue()]);
		assertEquals(15, time.getCurrentHour());
		time.setCurrentHour(0);
		// Midnight shows as 12 while getCurrentHour still returns 0, and the minute is kept.
		assertEquals(12, hours.getValue());
		assertEquals(0, time.getCurrentHour());
		assertEquals(4, time.getCurrentMinute());

		// The user turns AM to PM
		// (Robolectric's NumberPicker keeps its listener and never calls it: hand it the turn)
		amPm.setValue(1);
		shadowOf(amPm).getOnValueChangeListener().onValueChange(amPm, 0, 1);
		// Switching AM to PM at midnight gives hour 12.
		assertEquals(12, time.getCurrentHour());

		time.showSeconds(false);
		assertEquals(View.GONE, time.getChildAt(4).getVisibility());
		time.setIs24HourView(true);
		assertEquals(View.GONE, amPm.getVisibility());
		time.setCurrentHour(15);
		// In 24-hour view the hour picker shows 15 directly and the AM/PM picker stays hidden.
		assertEquals(15, hours.getValue());
		assertEquals(15, time.getCurrentHour());
	}

	@Test
	public void dateTimeFieldShowsItsFormatAndReportsClicks() throws Exception {
		LJDateTimeField field = new LJDateTimeField(InWindow.start());
		InWindow.open(5L, field);
		field.setOnClickListener(new LJDateTimeClickedListener(5L, 4));
		field.initDateOnly();
		// The month is zero-based, so 0 prints as 01.
		field.setDateTime(2024, 0, 31, 13, 5, 9);
		assertEquals("2024/01/31", field.getText().toString());
		field.initTimeOnly(false);
		field.updateText();
		// In 12-hour time-only mode hour 13 shows as 01 with PM; updateText is called after each
		// init before the text is read.
		assertEquals("01:05:09 PM", field.getText().toString());
		field.initTimeOnly(true);
		field.updateText();
		assertEquals("13:05:09", field.getText().toString());
		field.setFormat("d.M.yy");
		// setFormat refreshes the text by itself, with no updateText call.
		assertEquals("31.1.24", field.getText().toString());

		field.performClick();
		// The click reaches the native hook with the handle and id given to
		// LJDateTimeClickedListener.
		assertEquals(Arrays.asList("date 5 4"), calls);
	}
}
