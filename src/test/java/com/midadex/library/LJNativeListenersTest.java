/*
 * Tests for the native listener classes, each of which forwards one Android widget or dialog
 * callback to a native method. Each shadow turns that native call into a space-joined string in
 * the calls list through rec(), and the tests compare the whole list. start() gives every test a
 * RelativeLayout tagged with window pointer 42 under the activity's root view. The value and
 * selection test shows that some listeners check that tag before reporting. The list is
 * synchronized because the delayed text report is awaited with a real sleep rather than by idling
 * the looper.
 */
package com.midadex.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The dialog and one-call native listeners, inside the started LJNativeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJNativeListenersTest.SAlert.class, LJNativeListenersTest.SCancel.class, LJNativeListenersTest.SChoice.class,
		LJNativeListenersTest.SText.class, LJNativeListenersTest.SFocus.class, LJNativeListenersTest.SSeek.class,
		LJNativeListenersTest.SValue.class, LJNativeListenersTest.SSelected.class, LJNativeListenersTest.SRadio.class,
		LJNativeListenersTest.SItemClick.class, LJNativeListenersTest.STab.class, LJNativeListenersTest.STabButton.class,
		LJNativeListenersTest.STabChange.class, LJNativeListenersTest.STouch.class, LJNativeListenersTest.SViewTouch.class,
		LJNativeListenersTest.SClick.class, LJNativeListenersTest.SDrag.class})
public class LJNativeListenersTest {
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	// Joins the parts with single spaces, so rec("alert", 7L, 9L, 1) gives "alert 7 9 1"; a null
	// part prints as "null".
	static void rec(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object o : parts)
			sb.append(sb.length() == 0 ? "" : " ").append(o);
		calls.add(sb.toString());
	}

	@Implements(LJNativeAlertDialogOnClickListener.class)
	public static class SAlert {
		/**
		 * The listener built as (7, 1, 9) records "alert 7 9 1", so its first argument arrives as
		 * pLoop, its third as pBox and its second as id.
		 */
		@Implementation protected void nativeAlertDialogOnClick(DialogInterface d, long pLoop, long pBox, int id) { rec("alert", pLoop, pBox, id); }
		@Implementation protected void nativeCheckboxOnCheckedChange(long pBox, boolean b) { rec("check", pBox, b); }
	}
	@Implements(LJNativeDialogOnCancelListener.class)
	public static class SCancel {
		@Implementation protected void nativeOnCancel(DialogInterface d, long p) { rec("cancel", p); }
	}
	@Implements(LJNativeOnAlertDialogItemClickListener.class)
	public static class SChoice {
		/**
		 * Returns true, telling the listener that native handled the item.
		 */
		@Implementation protected boolean nativeOnAlertDialogItemClick(long p, int id) { rec("choice", p, id); return true; }
	}
	@Implements(LJNativeTextWatcher.class)
	public static class SText {
		@Implementation protected void nativeOnTextChanged(long p, int id) { rec("text", p, id); }
	}
	@Implements(LJNativeFocusChangeListener.class)
	public static class SFocus {
		@Implementation protected void nativeFocusChangeListener(long p, int id) { rec("focus", p, id); }
	}
	@Implements(LJNativeOnSeekBarChangeListener.class)
	public static class SSeek {
		@Implementation protected void nativeOnSeekBarChange(long p, int iCmd, int iProgress) { rec("seek", p, iCmd, iProgress); }
	}
	@Implements(LJNativeOnValueChangeListener.class)
	public static class SValue {
		@Implementation protected void nativeOnValueChange(long p, int id) { rec("value", p, id); }
	}
	@Implements(LJNativeOnItemSelectedListener.class)
	public static class SSelected {
		@Implementation protected void nativeOnItemSelected(View v, long p, long id) { rec("selected", p, id); }
	}
	@Implements(LJNativeRadioGroupOnCheckedChangeListener.class)
	public static class SRadio {
		@Implementation protected void nativeRadioGroupOnCheckedChange(long p, int iCmd) { rec("radio", p, iCmd); }
	}
	@Implements(LJNativeOnItemClickListener.class)
	public static class SItemClick {
		@Implementation protected void nativeOnItemClick(long p, long id) { rec("itemclick", p, id); }
	}
	@Implements(LJNativeOnTabChangeListener.class)
	public static class STab {
		@Implementation protected void nativeOnTabChangeListener(long p) { rec("tab", p); }
	}
	/** Like a nested message loop, the native handler sees the button clicked again. */
	@Implements(LJNativeTabbedToolbarOnTabButtonClicked.class)
	public static class STabButton {
		/**
		 * The button to click again, set by the test before the first click.
		 */
		static View button;
		/**
		 * Clicks the same button again from inside the native call. The test expects a single
		 * record, so the listener drops that nested click; the size check bounds the nesting.
		 */
		@Implementation protected void nativeTabbedToolbarOnTabButtonClicked(int p, int iCmd) { rec("tabbutton", p, iCmd); if (calls.size() < 9) button.performClick(); }
	}
	@Implements(LJNativeTabbedToolbarOnTabChange.class)
	public static class STabChange {
		@Implementation protected void nativeTabbedToolbarOnTabChange(int p, int iCmd) { rec("tabchange", p, iCmd); }
	}
	@Implements(LJNativeOnTouchListener.class)
	public static class STouch {
		@Implementation protected boolean nativeOnTouch(long p, View v, MotionEvent e) { rec("touch", p, e.getAction()); return true; }
	}
	@Implements(LJNativeViewOnTouchListener.class)
	public static class SViewTouch {
		@Implementation protected boolean nativeOnTouch(View v, long p, int id, MotionEvent e) { rec("viewtouch", p, id, e.getAction()); return false; }
	}
	@Implements(LJNativeViewOnClickListener.class)
	public static class SClick {
		/**
		 * Re-clicks from inside the handler like STabButton. Two records for two outer clicks show
		 * the nested ones are dropped.
		 */
		@Implementation protected void nativeOnClick(View v, long p, int id) { rec("click", p, id); if (calls.size() < 9) v.performClick(); }
	}
	@Implements(LJNativeOnDragListener.class)
	public static class SDrag {
		/**
		 * The position is truncated to int, and the first clip item's text is recorded when there
		 * is clip data. Returning false tells the listener native did not take the event.
		 */
		@Implementation protected boolean nativeOnDrag(long p, int iAction, float x, float y, ClipDescription d, ClipData c) { rec("drag", p, iAction, (int) x, (int) y, c == null ? null : c.getItemAt(0).getText()); return false; }
	}

	LJNativeActivity activity;
	RelativeLayout window;

	/** The native core's window: a layout tagged with its pointer on the root view. */
	@Before
	public void start() throws Exception {
		calls.clear();
		activity = Start.launch().get();
		window = new RelativeLayout(activity);
		// Pointer 42 identifies the window; the listeners below are built with 42, and the value
		// test changes this tag to stop their reports.
		window.setTag(R.id.LDIALOG_PTR, 42L);
		((ViewGroup) LJNativeActivity.mDefaultView).addView(window, new AbsoluteLayout.LayoutParams(480, 800, 0, 0));
	}

	<T extends View> T add(T v, int iW, int iH) {
		window.addView(v, new RelativeLayout.LayoutParams(iW, iH));
		// Runs pending layout so the new view is measured and attached before the test uses it.
		idle();
		return v;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MotionEvent touch(int iAction, float x) {
		// A single-pointer touch at x, y 10, with down and event times 0.
		return MotionEvent.obtain(0, 0, iAction, x, 10, 0);
	}

	@Test
	public void dialogListenersReportButtonCheckboxCancelAndChoice() {
		LJNativeAlertDialogOnClickListener ok = new LJNativeAlertDialogOnClickListener(7, 1, 9);
		CheckBox box = new CheckBox(activity);
		box.setOnCheckedChangeListener(ok);
		LJNativeDialogOnCancelListener cancel = new LJNativeDialogOnCancelListener(42);
		// The same object listens to the checkbox and the positive button, both reporting with
		// pBox 9.
		AlertDialog save = new AlertDialog.Builder(activity).setMessage("Save?").setView(box).setPositiveButton("OK", ok).setOnCancelListener(cancel).show();
		idle();
		box.performClick();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog waiting = new AlertDialog.Builder(activity).setMessage("Wait").setOnCancelListener(cancel).show();
		// Back press cancels this dialog and records "cancel 42". Clicking OK on the first dialog
		// recorded no cancel.
		waiting.onBackPressed();
		idle();
		AlertDialog pick = new AlertDialog.Builder(activity).setItems(new String[] {"A", "B"},
				new LJNativeOnAlertDialogItemClickListener(42, 2, new Integer[] {101, 102})).show();
		idle();
		// Item 1 maps to the second id in the array, 102. The dialog is then dismissed, as the
		// assertion checks.
		shadowOf(pick).clickOnItem(1);
		idle();
		assertFalse(pick.isShowing());
		assertEquals(asList("check 9 true", "alert 7 9 1", "cancel 42", "choice 42 102"), calls);
	}

	@Test
	public void destroyedDialogListenersStaySilentButCheckboxStillReports() {
		LJNativeAlertDialogOnClickListener ok = new LJNativeAlertDialogOnClickListener(7, 1, 9);
		LJNativeDialogOnCancelListener cancel = new LJNativeDialogOnCancelListener(42);
		CheckBox box = new CheckBox(activity);
		box.setOnCheckedChangeListener(ok);
		AlertDialog save = new AlertDialog.Builder(activity).setView(box).setPositiveButton("OK", ok).setOnCancelListener(cancel).show();
		idle();
		// After Destroy the button and cancel paths record nothing, while the checkbox still
		// reports.
		ok.Destroy();
		cancel.Destroy();
		box.performClick();
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		new AlertDialog.Builder(activity).setOnCancelListener(cancel).show().onBackPressed();
		idle();
		assertEquals(asList("check 9 true"), calls);
	}

	@Test
	public void textWatcherReportsAtOnceOrOnceAfterPauseAndFocusReportsAndSetsKeyboard() throws Exception {
		EditText field = add(new EditText(activity), 200, 60);
		EditText other = add(new EditText(activity), 200, 60);
		// This watcher reports each change at once, so two appends give two records.
		field.addTextChangedListener(new LJNativeTextWatcher(42, 3));
		LJNativeTextWatcher later = new LJNativeTextWatcher(42, 13);
		// With these two settings the appends to other give one record, 13, sent after a 500 ms
		// pause.
		later.setNotifyAfterTextChanged(true);
		later.setNotifyAfterTextChangedDelay(500);
		other.addTextChangedListener(later);
		field.append("a");
		field.append("b");
		other.append("x");
		other.append("y");
		assertEquals(asList("text 42 3", "text 42 3"), calls);
		// A real sleep, not a looper idle; it waits well past the 500 ms delay for the single
		// deferred report.
		Thread.sleep(1500);
		assertEquals(asList("text 42 3", "text 42 3", "text 42 13"), calls);

		calls.clear();
		// Gaining focus sends id 4 and sets adjust-pan input; losing it sends id 5 and sets the
		// keyboard always hidden.
		LJNativeFocusChangeListener focus = new LJNativeFocusChangeListener(activity, 42, 4, 5);
		field.setOnFocusChangeListener(focus);
		field.requestFocus();
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode);
		other.requestFocus();
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, activity.getWindow().getAttributes().softInputMode);
		// -1 sends nothing
		focus.setFocusID(-1);
		field.requestFocus();
		assertEquals(asList("focus 42 4", "focus 42 5"), calls);
	}

	@Test
	public void seekBarReportsUserChangesAndEndOfDragWithPosition() {
		SeekBar bar = add(new SeekBar(activity), 300, 60);
		LJNativeOnSeekBarChangeListener listener = new LJNativeOnSeekBarChangeListener(42);
		listener.setCommandOnChange(6);
		listener.setCommandOnEnd(7);
		bar.setOnSeekBarChangeListener(listener);
		// A change made in code is not reported; only user changes are.
		bar.setProgress(10);
		assertTrue(calls.isEmpty());
		// A press at x 150 and a drag to 200 raise the progress above 10.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
		int iEnd = bar.getProgress();
		assertTrue(iEnd > 10);
		// The last two records are the change command 6 and the end command 7, both with the final
		// progress.
		assertEquals("seek 42 6 " + iEnd, calls.get(calls.size() - 2));
		assertEquals("seek 42 7 " + iEnd, calls.get(calls.size() - 1));
	}

	/** Down key; the wheel's snap animation ends and is drawn. */
	void next(NumberPicker picker) {
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		window.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void valueAndSelectionReportOnlyWhileTheWindowPointerIsValid() {
		NumberPicker picker = add(new NumberPicker(activity), 100, 300);
		picker.setMaxValue(10);
		picker.setOnValueChangedListener(new LJNativeOnValueChangeListener(42, 8));
		Spinner list = add(new Spinner(activity, Spinner.MODE_DROPDOWN), 200, 60);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] {"A", "B", "C"}));
		list.setOnItemSelectedListener(new LJNativeOnItemSelectedListener(42, 18));
		idle();
		// No records after setup, before any user change.
		assertTrue(calls.isEmpty());

		next(picker);
		list.setSelection(1);
		idle();
		// One key press moved the picker from 0 to 1.
		assertEquals(1, picker.getValue());
		assertEquals(asList("value 42 8", "selected 42 18"), calls);

		// the native core gave the window to another dialog
		window.setTag(R.id.LDIALOG_PTR, 43L);
		next(picker);
		list.setSelection(2);
		idle();
		assertEquals(2, picker.getValue());
		// The value moved to 2 and the selection to 2, yet the record still holds only the first
		// two reports.
		assertEquals(2, calls.size());
	}

	@Test
	public void checkClickAndTabListenersReportTheirCommand() {
		RadioGroup group = add(new RadioGroup(activity), 200, 200);
		RadioButton one = new RadioButton(activity);
		RadioButton two = new RadioButton(activity);
		group.addView(one);
		group.addView(two);
		group.setOnCheckedChangeListener(new LJNativeRadioGroupOnCheckedChangeListener(42, 9));
		two.performClick();
		// The same RadioGroup callback, through a different listener class, reports under the
		// "tabchange" name with command 10.
		group.setOnCheckedChangeListener(new LJNativeTabbedToolbarOnTabChange(42, 10));
		one.performClick();

		ListView items = add(new ListView(activity), 200, 300);
		items.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"A", "B"}));
		items.setOnItemClickListener(new LJNativeOnItemClickListener(42, 11));
		idle();
		shadowOf(items).performItemClick(1);
		assertEquals(asList("radio 42 9", "tabchange 42 10", "itemclick 42 11"), calls);

		TabHost tabs = add(new TabHost(activity), 200, 100);
		tabs.setOnTabChangedListener(new LJNativeOnTabChangeListener(42));
		tabs.addTab(tabs.newTabSpec("a").setIndicator("A"));
		tabs.addTab(tabs.newTabSpec("b").setIndicator("B"));
		// Clears anything recorded while the tabs were added, so only the switch to tab 1 counts.
		calls.clear();
		tabs.setCurrentTab(1);
		assertEquals(asList("tab 42"), calls);

		// a click while the native handler runs is dropped
		calls.clear();
		Button tabButton = add(new Button(activity), 100, 50);
		STabButton.button = tabButton;
		tabButton.setOnClickListener(new LJNativeTabbedToolbarOnTabButtonClicked(42, 12));
		// One record only: the nested click made inside the native call is dropped.
		tabButton.performClick();
		Button button = add(new Button(activity), 100, 50);
		button.setOnClickListener(new LJNativeViewOnClickListener(42, 13));
		button.performClick();
		button.performClick();
		assertEquals(asList("tabbutton 42 12", "click 42 13", "click 42 13"), calls);
	}

	@Test
	public void touchListenersLetNativeDecideAndDragListenerReportsDropLater() {
		// A one-element array, so the anonymous listener can update the count.
		final int[] iClicks = {0};
		View.OnClickListener count = new View.OnClickListener() {
			public void onClick(View v) { iClicks[0]++; }
		};
		View source = add(new View(activity), 100, 50);
		source.setOnClickListener(count);
		// The native shadow returns true, so this view's touches are consumed and its click never
		// fires.
		source.setOnTouchListener(new LJNativeOnTouchListener(77));
		View control = add(new View(activity), 100, 50);
		control.setOnClickListener(count);
		// The native shadow returns false, so the view handles the touch itself and its click
		// fires; that is the single click counted below.
		control.setOnTouchListener(new LJNativeViewOnTouchListener(42, 14));
		for (View v : new View[] {source, control}) {
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
			v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
		}
		idle();
		assertEquals(1, iClicks[0]);
		// Each listener records down (0) and then up (1) with its own pointer, and the view
		// listener also records its id 14.
		assertEquals(asList("touch 77 0", "touch 77 1", "viewtouch 42 14 0", "viewtouch 42 14 1"), calls);

		calls.clear();
		View target = add(new View(activity), 100, 50);
		target.setOnDragListener(new LJNativeOnDragListener(88));
		ClipData clip = ClipData.newPlainText("t", "song");
		// A location event (action 2) is recorded at once, and the dispatch returns false as
		// native did.
		assertFalse(target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, clip)));
		assertTrue(calls.contains("drag 88 2 5 6 song"));
		// The drop returns true though native returns false. Its record (action 3) is posted and
		// appears only after idle().
		assertTrue(target.dispatchDragEvent(drag(DragEvent.ACTION_DROP, clip)));
		assertFalse(calls.contains("drag 88 3 5 6 song"));
		idle();
		assertTrue(calls.contains("drag 88 3 5 6 song"));
	}

	static DragEvent drag(int iAction, ClipData clip) {
		// Every drag event sits at 5,6 and carries the clip with its own description.
		return DragEventBuilder.newBuilder().setAction(iAction).setX(5).setY(6).setClipData(clip).setClipDescription(clip.getDescription()).build();
	}
}
