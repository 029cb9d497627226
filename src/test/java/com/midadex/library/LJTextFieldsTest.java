/*
 * Robolectric tests that drive the library's combo box, edit text and rich edit text with taps,
 * clicks and key presses, then check the widget text and the exact order of native callbacks
 * fired. The three shadow classes replace each widget's native callback methods with ones that log
 * a line made of the event name, window pointer, command and any extra values. Each test then
 * compares the logged calls against an expected list. Commands are set through the handle methods
 * before the gestures, and wait moves the main looper's clock so clicks can be spaced apart or
 * bunched into a double click.
 */
package com.midadex.library;

import static com.midadex.library.InWindow.calls;
import static com.midadex.library.InWindow.log;
import static com.midadex.library.InWindow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTextView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJTextFieldsTest.ShadowCombo.class, LJTextFieldsTest.ShadowEdit.class, LJTextFieldsTest.ShadowRich.class})
public class LJTextFieldsTest {

	// Logs a combo pick in place of the native call; the test shows no such line for a pick made
	// before a window pointer and command are set.
	@Implements(LJComboBox.class)
	public static class ShadowCombo extends ShadowTextView {
		@Implementation protected void nativeOnItemClick(long p, int iCommand, int iIndex) { log("item " + p + " " + iCommand + " " + iIndex); }
	}

	@Implements(LJEditText.class)
	public static class ShadowEdit extends ShadowTextView {
		@Implementation protected void nativeOnEnterPressed(long p, int iCommand) { log("enter " + p + " " + iCommand); }
		@Implementation protected void nativeOnClick(long p, int iCommand) { log("click " + p + " " + iCommand); }
		@Implementation protected void nativeOnDoubleClick(long p, int iCommand) { log("double " + p + " " + iCommand); }
	}

	// Besides clicks and double clicks, this shadow also logs selection changes with their start
	// and end offsets.
	@Implements(LJRichEditText.class)
	public static class ShadowRich extends ShadowTextView {
		@Implementation protected void nativeOnClick(long p, int iCommand) { log("click " + p + " " + iCommand); }
		@Implementation protected void nativeOnDoubleClick(long p, int iCommand) { log("double " + p + " " + iCommand); }
		@Implementation protected void nativeOnSelectionChange(long p, int iCommand, int iStart, int iEnd) { log("selection " + p + " " + iCommand + " " + iStart + " " + iEnd); }
	}

	// Advances the main looper's clock by iMs milliseconds and runs the tasks due in that span, so
	// delayed click reports fire and later clicks count as separate.
	private static void wait(int iMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(iMs));
	}

	// Sends one key press as a down event followed by an up event.
	private static void type(android.view.View v, int iKeyCode) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, iKeyCode));
	}

	@Test
	public void comboBoxOpensAtTheTypedItemAndReportsThePick() throws Exception {
		LJComboBox combo = new LJComboBox(InWindow.start());
		// Items 0 to 19 are Apple0 to Apple19 and 20 to 39 are Banana20 to Banana39, so the first
		// name starting with "ban" is at index 20.
		String[] items = new String[40];
		for (int i = 0; i < 40; i++)
			items[i] = (i < 20 ? "Apple" : "Banana") + i;
		combo.setAdapter(new LJComboBoxAdapter<String>(InWindow.activity, R.layout.nch_spinner, items));
		combo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coolbtn_dropdown, 0);
		combo.addCBItemClickedListener(evt -> log("picked " + evt.getIndexClicked() + " " + evt.getStringClicked()));
		combo.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int iStart, int iCount, int iAfter) {}
			public void onTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {}
			public void afterTextChanged(Editable s) { log("typed " + s); }
		});
		InWindow.open(5L, combo);
		combo.setText("bA");
		// A tap near the left edge leaves the list closed; the tap at x 295, toward the dropdown
		// drawable set on the right end, opens it.
		touch(combo, MotionEvent.ACTION_UP, 20, 60);
		ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue(list == null || !list.isShowing());

		touch(combo, MotionEvent.ACTION_UP, 295, 60);
		list = ShadowListPopupWindow.getLatestListPopupWindow();
		// The prefix match ignores case: "bA" finds Banana20 at index 20.
		assertTrue(list.isShowing());
		// the first item that starts with the text is scrolled to the top
		assertEquals(20, list.getListView().getFirstVisiblePosition());
		// Picking sets the combo text, closes the list and calls the item-click listener; the
		// expected log shows the text watcher is not called for it.
		list.performItemClick(21);
		assertEquals("Banana21", combo.getText().toString());
		assertFalse(list.isShowing());

		// Only after the window pointer and pick command are set does a pick log the native item
		// line, and that line comes before the listener's entry.
		combo.setWindowPointer(5L);
		combo.setOnItemClickCommand(3);
		touch(combo, MotionEvent.ACTION_UP, 295, 60);
		list.performItemClick(0);
		// The key lands at the start of the text, giving "xApple0", so a pick leaves the cursor at
		// position 0.
		type(combo, KeyEvent.KEYCODE_X);
		assertEquals(Arrays.asList("typed bA", "picked 21 Banana21", "item 5 3 0", "picked 0 Apple0", "typed xApple0"), calls);
		// an ordinary adapter opens too
		combo.setAdapter(new ArrayAdapter<String>(InWindow.activity, R.layout.nch_spinner, items));
		touch(combo, MotionEvent.ACTION_UP, 295, 60);
		assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
	}

	@Test
	public void editTextSendsEnterClickAndDoubleClickAndCanBeReadOnly() throws Exception {
		// The pointer given here is the p value in each logged line, as in "enter 5 3".
		LJEditText edit = new LJEditText(InWindow.start(), 5L);
		InWindow.open(5L, edit);
		// Command numbers 3, 4 and 6 set here reappear as the second value of the enter, click and
		// double lines.
		edit.HandleEnterPressed(3);
		edit.handleClick(4);
		edit.HandleDoubleClick(6);
		wait(300); // the test clock starts near 0, which the 250 ms rule would read as a second click

		type(edit, KeyEvent.KEYCODE_ENTER);
		// Two quick clicks: the first is logged at once as a click, the second as a double click
		// rather than another click.
		edit.performClick();
		edit.performClick();
		// After 300 ms, past the 250 ms window, the next click counts as a single click again.
		wait(300);
		edit.performClick();
		assertEquals(Arrays.asList("enter 5 3", "click 5 4", "double 5 6", "click 5 4"), calls);

		edit.setText("ab");
		edit.setSelection(2);
		// While read-only, the typed C is dropped; with the caret at 2, the same key afterwards
		// appends to give "abc".
		edit.setReadOnly(true);
		type(edit, KeyEvent.KEYCODE_C);
		assertEquals("ab", edit.getText().toString());
		edit.setReadOnly(false);
		type(edit, KeyEvent.KEYCODE_C);
		assertEquals("abc", edit.getText().toString());
	}

	@Test
	public void richEditTextSendsClickDoubleClickAndSelection() throws Exception {
		LJRichEditText rich = new LJRichEditText(InWindow.start(), 5L);
		InWindow.open(5L, rich);
		rich.setText("hello");
		rich.handleClick(1);
		rich.handleDoubleClick(2);
		rich.handleSelectionChange(3);
		// Clears lines logged during setup so only the gestures below are compared.
		calls.clear();

		rich.performClick();
		// With a double-click command set, the rich text holds back a single click: nothing is
		// logged until the double-tap timeout passes.
		assertTrue(calls.isEmpty());
		wait(ViewConfiguration.getDoubleTapTimeout());
		// Two quick clicks log only the double click, with no click entry; the 1000 ms wait shows
		// no late click follows.
		rich.performClick();
		rich.performClick();
		wait(1000);
		// A selection from 1 to 3 is logged with command 3 and both offsets.
		rich.setSelection(1, 3);
		assertEquals(Arrays.asList("click 5 1", "double 5 2", "selection 5 3 1 3"), calls);
	}

	@Test
	public void withoutADoubleClickCommandEveryClickGoesAtOnce() throws Exception {
		LJEditText edit = new LJEditText(InWindow.start(), 5L);
		// Each widget logs its own pointer: the rich text reports 6 though the window was opened
		// with 5.
		LJRichEditText rich = new LJRichEditText(InWindow.activity, 6L);
		InWindow.open(5L, edit, rich);
		edit.handleClick(4);
		rich.handleClick(1);
		calls.clear();
		// With no double-click command, neither widget delays or merges clicks, so each of two
		// quick clicks is logged as a separate click.
		edit.performClick();
		edit.performClick();
		rich.performClick();
		rich.performClick();
		assertEquals(Arrays.asList("click 5 4", "click 5 4", "click 6 1", "click 6 1"), calls);
		// With one, a third quick click starts a new pair
		edit.HandleDoubleClick(6);
		// Spaces these clicks from the earlier ones so the first of the three starts a fresh pair.
		wait(300);
		calls.clear();
		edit.performClick();
		edit.performClick();
		edit.performClick();
		assertEquals(Arrays.asList("click 5 4", "double 5 6", "click 5 4"), calls);
	}
}
