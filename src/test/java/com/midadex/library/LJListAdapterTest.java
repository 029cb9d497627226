/*
 * Tests LJListAdapter, a multi-column list adapter, on ListView and GridView under Robolectric.
 * Its native callbacks, and those of the click, long click and selection listeners, are shadowed
 * to append readable lines to this file's calls list. Each test sets columns, styles and command
 * numbers on the adapter and adds rows. show mounts the list in the activity's default view and
 * idles, so row views exist before rowView, cells and find dig into them. touch and key go through
 * the activity's dispatch methods, so the window's event path runs. Assertions compare the whole
 * ordered call list or what the adapter and views hold afterwards.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJListAdapterTest.ShadowAdapter.class, LJListAdapterTest.ShadowClick.class,
		LJListAdapterTest.ShadowLongClick.class, LJListAdapterTest.ShadowSelected.class})
public class LJListAdapterTest {
	// Window handle given to the adapter and to every listener; the shadows ignore it.
	static final long WND = 77L;
	// Static so the static shadow methods can reach it; setUp clears it because it lives across
	// tests.
	static final List<String> calls = new ArrayList<String>();

	@Implements(LJListAdapter.class)
	public static class ShadowAdapter {
		@RealObject
		LJListAdapter real;
		@Implementation
		protected void nativeOnSelectChanged(long w, int iCommand, int iRow) { calls.add("select " + iCommand + " " + iRow); }
		@Implementation
		protected void nativeOnCheckedChanged(long w, int iCommand, int iRow) { calls.add("check " + iCommand + " " + iRow); }
		@Implementation
		protected void nativeOnDropDownClicked(long w, long h, int id, int iRow, int iCol) { calls.add("dropdown " + iRow + " " + iCol);
			// Native fills the list just touched
			real.LVClearDropDown();
			for (String s : new String[] {"Rock", "Jazz", "Pop", "Soul", "Folk", "Bright"})
				real.LVDropDownAddString(s);
			real.LVSetSelection("Bright");
		}
		@Implementation
		protected void nativeOnDropDownItemClicked(long w, long h, int id, int iRow, int iCol, int iIndex, String s) { calls.add("picked " + iRow + " " + iCol + " " + iIndex + " " + s); }
		@Implementation
		protected void nativeOnEditTextLostFocus(long w, long h, int id, int iRow, int iCol, String s) { calls.add("edited " + iRow + " " + iCol + " " + s); }
	}

	@Implements(LJNativeListViewOnItemClickListener.class)
	public static class ShadowClick {
		@Implementation
		protected void nativeListViewOnItemClick(long w, int iID, int iIndex) { calls.add("click " + iID + " " + iIndex); }
		@Implementation
		protected void nativeListViewOnItemDoubleClick(long w, int iID, int iIndex) { calls.add("double " + iID + " " + iIndex); }
	}

	@Implements(LJNativeListViewOnItemLongClickListener.class)
	public static class ShadowLongClick {
		@Implementation
		protected void nativeListViewOnItemLongClick(long w, int iID, int iIndex) { calls.add("long " + iID + " " + iIndex); }
	}

	@Implements(LJNativeListViewOnItemSelectedListener.class)
	public static class ShadowSelected {
		@Implementation
		protected void nativeListViewOnItemSelected(View v, long w, long iID) { calls.add("selected " + iID); }
	}

	LJNativeActivity activity;
	LJListAdapter adapter;
	ListView list;

	@Before
	public void setUp() throws Exception {
		calls.clear();
		// Launching first makes LJNativeActivity.mDefaultView exist for show.
		activity = Start.launch().get();
		adapter = new LJListAdapter(activity, WND);
		list = new ListView(activity);
	}

	static ArrayList<String> row(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Adds the list to the activity's layout as the native core does and lets it lay out. */
	void show(AbsListView view, ListAdapter a) {
		((ViewGroup) LJNativeActivity.mDefaultView).addView(view, new AbsoluteLayout.LayoutParams(300, 400, 0, 0));
		view.setAdapter(a);
		idle(10);
	}

	View rowView(int iRow) {
		// Header views sit before the rows, and only visible positions have children. With one
		// header and no scrolling, row 1 is child 2.
		return list.getChildAt(iRow + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The first view of the type in v's tree. */
	static <T> T find(View v, Class<T> c) {
		// Depth-first and pre-order: v itself is checked before its children, and the first match
		// in child order wins. The result is null when nothing matches.
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	void key(int iKeyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKeyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, iKeyCode));
		// Lets anything the key posted run before the caller asserts.
		idle(10);
	}

	/** The row's column views in order (text, edit and combo cells). */
	static List<TextView> cells(View v) {
		List<TextView> out = new ArrayList<TextView>();
		// Buttons are left out, and since CheckBox is a Button, check boxes and right buttons do
		// not shift the column indexes.
		if (v instanceof TextView && !(v instanceof Button))
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(cells(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A finger on the view at fx of its width, held for holdMs, as the window gets it. */
	static void touch(Activity activity, View v, float fx, long holdMs) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// fx picks a point along the width, for example 0.98 for near the right edge, and y is
		// always the vertical middle.
		float x = xy[0] + v.getWidth() * fx, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The hold between down and up; a long hold such as 1000 ms lets a long press fire.
		idle(holdMs);
		activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void rowsShowColumnsWithStyles() {
		adapter.insertColumn("Name", 120, Gravity.LEFT, false);
		adapter.insertColumn("Size", 80, Gravity.RIGHT, false);
		adapter.insertColumn("Type", 100, Gravity.LEFT, false);
		adapter.insertColumn("Id", 50, Gravity.LEFT, false);
		// Column 3 keeps its view but is set to GONE, as checked below.
		adapter.setColumnHidden(3, true);
		adapter.setStyleCheck(true);
		adapter.setStyleSubImages();
		// The arguments read as alpha, red, green and blue, giving Color.RED here and Color.BLUE
		// for row 1.
		adapter.setColumnTextColor(0, 255, 255, 0, 0);
		adapter.setRowTextColor(1, 255, 0, 0, 255);
		adapter.setColumnTextBold(1, true);
		adapter.setColumnTextItalic(1, true);
		adapter.setColumnTextSize(2, 20f);
		adapter.setCellBkImage(2, 0, R.drawable.list_selected);
		// add returns the new row's index; this row carries one value more than there are columns.
		assertEquals(0, adapter.add(row("song", "12", "mp3", "7", "dropped")));
		assertEquals(1, adapter.addTextWithImage("voice", R.drawable.plusblack, 42L));
		// Inserting at 0 returns 0 and pushes "song" to row 1 and "voice" to row 2.
		assertEquals(0, adapter.add(0, row("intro", "3", "wav", "1")));
		show(list, adapter);

		LinearLayout first = (LinearLayout) rowView(0);
		// With the check style and sub-images on, the check box is child 0, the image child 1 and
		// the columns follow.
		assertTrue(first.getChildAt(0) instanceof CheckBox);
		assertTrue(first.getChildAt(1) instanceof ImageView);
		List<TextView> cells = cells(first);
		assertEquals("intro", cells.get(0).getText().toString());
		assertEquals("3", cells.get(1).getText().toString());
		assertEquals("wav", cells.get(2).getText().toString());
		assertEquals(View.GONE, cells.get(3).getVisibility());
		// Columns wrap onto a second line when the width left beside the checkbox and image runs out
		assertEquals(2, ((ViewGroup) first.getChildAt(2)).getChildCount());
		assertEquals(Color.RED, cells.get(0).getCurrentTextColor());
		assertEquals(Typeface.BOLD_ITALIC, cells.get(1).getTypeface().getStyle());
		assertEquals(20f, cells.get(2).getTextSize(), 0.01f);
		// A cell's minimum width is its column width, 80 for Size.
		assertEquals(80, cells.get(1).getMinWidth());
		assertTrue(cells.get(2).getBackground() != null);
		// Row colour, and column colour over it
		List<TextView> second = cells(rowView(1));
		assertEquals(Color.BLUE, second.get(1).getCurrentTextColor());
		// Row 1's Name cell is red although the row is blue, so the column colour wins on that
		// cell.
		assertEquals(Color.RED, second.get(0).getCurrentTextColor());

		// Native updates a cell of a shown row (checkbox and sub-image before the columns)
		adapter.setColumnString(2, 0, "vox");
		idle(10);
		assertEquals("vox", cells(rowView(2)).get(0).getText().toString());
		assertEquals("vox", adapter.getColumnString(2, 0));
		assertEquals(2, adapter.findString("vox", -1));
		// A string no row holds gives -1.
		assertEquals(-1, adapter.findString("none", -1));
		// Finds the row by the data passed to addTextWithImage (42L), now row 2 after the insert.
		assertEquals(2, adapter.findItemData(42L));

		adapter.deleteItem(0);
		idle(10);
		assertEquals("song", cells(rowView(0)).get(0).getText().toString());
		// After the delete, "song" is row 0 and is still blue, and its column 2 has no cell
		// background.
		assertEquals(Color.BLUE, cells(rowView(0)).get(1).getCurrentTextColor());
		assertEquals(null, cells(rowView(0)).get(2).getBackground());
		adapter.clear();
		idle(10);
		// clear leaves no child views, since this list has no header.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void tapSelectsAndChecksAndRowButtonsReport() {
		adapter.insertColumn("Name", 150, Gravity.LEFT, false);
		adapter.setStyleCheck(true);
		adapter.setSelectChangeCommand(5);
		adapter.setCheckChangedCommand(6);
		// The right button reports with command 9 through the checked-changed callback, as the
		// later "check 9 1" shows.
		adapter.insertRightButton(R.drawable.plusblack, 9, false, 60);
		adapter.add(row("a"));
		adapter.add(row("b"));
		// With a header at position 0, the click listener still reports row 1, not position 2, for
		// the second row.
		list.addHeaderView(new TextView(activity));
		list.setOnItemClickListener(new LJNativeListViewOnItemClickListener(WND, 3, adapter));
		show(list, adapter);

		touch(activity, cells(rowView(1)).get(0), 0.5f, 0);
		idle(500);
		// One tap gives, in this order: the selection change, the check change, then the item
		// click.
		assertEquals(Arrays.asList("select 5 1", "check 6 1", "click 3 1"), calls);
		assertEquals(R.drawable.list_selected, shadowOf(rowView(1).getBackground()).getCreatedFromResId());
		touch(activity, cells(rowView(0)).get(0), 0.5f, 0);
		idle(500);
		// Selection is multiple here, so tapping row 0 adds to row 1 rather than replacing it, and
		// also checks row 0.
		assertEquals(2, adapter.getSelectedCount());
		assertTrue(adapter.getCheck(0));

		// The check box toggles the row's selection, then its check
		calls.clear();
		touch(activity, find(rowView(0), CheckBox.class), 0.5f, 0);
		idle(500);
		assertEquals(Arrays.asList("select 5 0", "check 6 0"), calls);
		assertEquals(false, find(rowView(0), CheckBox.class).isChecked());

		calls.clear();
		ViewGroup row1 = (ViewGroup) rowView(1);
		// The last child of the row holds the right button as its first child.
		touch(activity, ((ViewGroup) row1.getChildAt(row1.getChildCount() - 1)).getChildAt(0), 0.5f, 0);
		idle(500);
		// Child 0 is the header view; tapping it adds nothing to the log.
		touch(activity, list.getChildAt(0), 0.5f, 0);
		idle(500);
		assertEquals(Arrays.asList("check 9 1"), calls);
		adapter.setSelectedBackgroundColor(Color.RED);
		adapter.notifyDataSetChanged();
		idle(10);
		// A colour set for selection replaces the list_selected resource once the rows are
		// rebuilt.
		assertEquals(Color.RED, ((ColorDrawable) rowView(1).getBackground()).getColor());
	}

	@Test
	public void selectionStyles() {
		adapter.insertColumn("Name", 150, Gravity.LEFT, false);
		adapter.setSelectChangeCommand(5);
		adapter.add(row("a"));
		adapter.add(row("b"));
		adapter.setStyleSingleSel();
		// setOnItemClick acts on the adapter directly, so no list is shown in this test.
		adapter.setOnItemClick(0);
		adapter.setOnItemClick(1);
		assertEquals(1, adapter.getCurSelected());
		assertEquals(1, adapter.getSelectedCount());
		// A second tap deselects, unless deselecting is turned off
		adapter.setOnItemClick(1);
		assertEquals(-1, adapter.getCurSelected());
		adapter.setNoDeselectSelectedRow(true);
		adapter.setOnItemClick(1);
		adapter.setOnItemClick(1);
		assertEquals(1, adapter.getCurSelected());
		// Every one of the five clicks reports its row, including the deselecting one and the two
		// that change nothing.
		assertEquals(Arrays.asList("select 5 0", "select 5 1", "select 5 1", "select 5 1", "select 5 1"), calls);
	}

	@Test
	public void headerClickSortsAndFlips() {
		adapter.insertColumn("Name", 100, Gravity.LEFT, false);
		adapter.insertColumn("Size", 100, Gravity.LEFT, false);
		adapter.add(row("b", "10"));
		adapter.add(row("a", "9"));
		adapter.add(row("c", "100"));
		// 99999999999 is above the int range, yet it still sorts as the largest number below.
		adapter.add(row("d", "99999999999"));
		adapter.setRowTextColor(0, 255, 255, 0, 0);
		LinearLayout header = new LinearLayout(activity);
		Button name = new Button(activity), size = new Button(activity);
		header.addView(name);
		header.addView(size);
		// Name's listener gets a third argument of false; Size's uses the two-argument form.
		name.setOnClickListener(new LJHeaderOnClickListener(adapter, 0, false));
		size.setOnClickListener(new LJHeaderOnClickListener(adapter, 1));
		list.addHeaderView(header);
		show(list, adapter);

		size.performClick();
		idle(10);
		// Numeric order: by string order, "100" would come before "9".
		assertEquals("9 10 100 99999999999", column(1));
		// Row 0's red went with "b", which is now row 1 after the sort, so colours follow rows.
		assertEquals(Color.RED, cells(rowView(1)).get(0).getCurrentTextColor());
		size.performClick();
		idle(10);
		assertEquals("99999999999 100 10 9", column(1));
		name.performClick();
		idle(10);
		// Name's first click already sorts descending, unlike Size's first click.
		assertEquals("d c b a", column(0));
	}

	String column(int iColumn) {
		// Column iColumn's text of every row, space-separated, read from the row views.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(i == 0 ? "" : " ").append(cells(rowView(i)).get(iColumn).getText());
		return sb.toString();
	}

	@Test
	public void sortRules() {
		adapter.insertColumn("Size", 100, Gravity.LEFT, false);
		adapter.add(row("10"));
		adapter.add(row("9"));
		// An empty row, so column 0 has no value there and getColumnString returns null for it.
		adapter.add(row());
		// A row without a value makes the column text: missing first, then string order
		adapter.sortColumn(0, true);
		assertEquals(null, adapter.getColumnString(0, 0));
		// The strings "10" and "9" are compared as text here, so "10" comes before "9".
		assertEquals("10", adapter.getColumnString(1, 0));
		adapter.sortColumn(0, false);
		assertEquals("9", adapter.getColumnString(0, 0));
		// Column 5 does not exist; the order stays as the previous sort left it.
		adapter.sortColumn(5, true);
		assertEquals("9", adapter.getColumnString(0, 0));
	}

	@Test
	public void editColumnsReportToNative() {
		adapter.insertColumn("Name", 80, Gravity.LEFT, false);
		adapter.insertColumn("Gain", 80, Gravity.LEFT, false);
		adapter.insertColumn("Mode", 120, Gravity.LEFT, false);
		adapter.insertColumn("Preset", 120, Gravity.LEFT, false);
		// With these kinds, column 1 shows an EditText, column 2 a Spinner and column 3 an
		// LJComboBox, which the finds below rely on.
		adapter.setExtColumn(1, 4);
		adapter.setExtColumn(2, 2);
		adapter.setExtColumn(3, 3);
		adapter.SetCBRes(R.layout.list_combobox);
		adapter.SetCBDropDownStyle(R.layout.nch_spinner);
		adapter.add(row("a", "1", "Jazz", "Jazz"));
		adapter.add(row("b", "2", "Jazz", "Jazz"));
		show(list, adapter);

		EditText edit = find(rowView(0), EditText.class);
		assertEquals("1", edit.getText().toString());
		// The user moves into the field (a tap in Robolectric's window leaves focus unchanged)
		edit.requestFocus();
		assertTrue(edit.hasFocus());
		// Typing 5 into "1" gives "51", so the key lands before the existing text.
		key(KeyEvent.KEYCODE_5);
		// A tap elsewhere takes the focus away
		touch(activity, cells(rowView(1)).get(0), 0.5f, 0);
		idle(500);
		// Losing focus reports row 0, column 1 and the edited text once, and the adapter keeps the
		// new value.
		assertEquals(Arrays.asList("edited 0 1 51"), calls);
		assertEquals("51", adapter.getColumnString(0, 1));

		// Native fills the touched drop-down; the user picks from it
		calls.clear();
		Spinner spinner = find(rowView(0), Spinner.class);
		touch(activity, spinner, 0.5f, 0);
		idle(500);
		// A touch on the spinner asks native to fill it, and the shadow then adds six strings.
		assertEquals(Arrays.asList("dropdown 0 2"), calls);
		assertEquals(6, spinner.getCount());
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		popup.getListView().performItemClick(null, 0, 0);
		idle(500);
		// Index 1, after the drop-down line; index 0 of the popup is "Rock".
		assertEquals("picked 0 2 0 Rock", calls.get(1));
		// Opened again without a touch (from the keyboard), back to Jazz: reported too
		spinner.performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
		idle(500);
		// The picked line sits at index 2, right after the first pick, so opening by click asked
		// native for no new fill.
		assertEquals("picked 0 2 1 Jazz", calls.get(2));

		calls.clear();
		LJComboBox combo = find(rowView(0), LJComboBox.class);
		// A touch near the right edge of the combo.
		touch(activity, combo, 0.98f, 0);
		idle(500);
		assertEquals(Arrays.asList("dropdown 0 3"), calls);
		// The combo shows the selection the fill set, "Bright".
		assertEquals("Bright", combo.getText().toString());
		popup = ShadowListPopupWindow.getLatestListPopupWindow();
		assertEquals(6, popup.getListView().getCount());
		popup.getListView().performItemClick(null, 0, 0);
		idle(10);
		assertEquals("Rock", combo.getText().toString());
		assertEquals("picked 0 3 0 Rock", calls.get(1));
		// The pick is written back into the adapter's cell as well as shown.
		assertEquals("Rock", adapter.getColumnString(0, 3));
	}

	@Test
	public void listListenersReportRows() {
		adapter.insertColumn("Name", 150, Gravity.LEFT, false);
		adapter.add(row("a"));
		adapter.add(row("b"));
		LJNativeListViewOnItemClickListener click = new LJNativeListViewOnItemClickListener(WND, 3, adapter);
		// Double clicks report with command 4, while single clicks keep command 3.
		click.enableDoubleClick(4, true);
		list.setOnItemClickListener(click);
		list.setOnItemLongClickListener(new LJNativeListViewOnItemLongClickListener(WND, 8, adapter));
		list.setOnItemSelectedListener(new LJNativeListViewOnItemSelectedListener(WND, 6));
		TextView header = new TextView(activity);
		header.setText("Name");
		list.addHeaderView(header);
		show(list, adapter);
		// Laid out, the list selects its header: no row
		assertEquals(Arrays.asList("selected 6"), calls);
		calls.clear();

		touch(activity, header, 0.5f, 0);
		idle(1000);
		touch(activity, cells(rowView(1)).get(0), 0.5f, 0);
		idle(200);
		// Two taps 200 ms apart on row 1 give only "double 4 1", with no single click for either
		// tap.
		touch(activity, cells(rowView(1)).get(0), 0.5f, 0);
		idle(1000);
		touch(activity, cells(rowView(0)).get(0), 0.5f, 0);
		idle(1000);
		// A 1000 ms hold on row 0 gives "long 8 0" and no click.
		touch(activity, cells(rowView(0)).get(0), 0.5f, 1000);
		idle(1000);
		assertEquals(Arrays.asList("double 4 1", "click 3 0", "long 8 0"), calls);
		// The keyboard moves the selection to the first row
		calls.clear();
		list.requestFocus();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Only the selected listener logs here: no select-change command was set, so the adapter
		// adds no line even though its current selection becomes 0.
		assertEquals(Arrays.asList("selected 6"), calls);
		assertEquals(0, adapter.getCurSelected());
		// Row 0, then row 1 twice: both reported
		calls.clear();
		for (int i : new int[] {0, 1, 1}) {
			touch(activity, cells(rowView(i)).get(0), 0.5f, 0);
			idle(200);
		}
		idle(1000);
		// The tap on row 0 reports a click, and the two taps on row 1 that follow form a double
		// click; a tap on another row does not pair with them.
		assertEquals(Arrays.asList("click 3 0", "double 4 1"), calls);
	}

	@Test
	public void gridSelectionAndScrollNudge() {
		adapter.insertColumn("Name", 80, Gravity.LEFT, false);
		adapter.setStyleGridView();
		adapter.setStyleSubImages();
		// The first size, 40, becomes the image width checked below.
		adapter.setImageSize(40, 30);
		adapter.setSelectChangeCommand(5);
		adapter.addTextWithImage("a", R.drawable.plusblack, 1L);
		adapter.addTextWithImage("b", R.drawable.plusblack, 2L);
		GridView grid = new GridView(activity);
		grid.setNumColumns(2);
		grid.setOnItemSelectedListener(new LJNativeListViewOnItemSelectedListener(WND, 6));
		show(grid, adapter);
		LinearLayout cell = (LinearLayout) grid.getChildAt(0);
		// The grid style stacks each cell vertically rather than in a row.
		assertEquals(LinearLayout.VERTICAL, cell.getOrientation());
		assertEquals(40, cell.getChildAt(0).getLayoutParams().width);

		grid.requestFocus();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Position 1 is row 0 to this listener; position 0 selects no row
		assertEquals(Arrays.asList("selected 6", "select 5 0", "selected 6"), calls);
		assertEquals(0, adapter.getCurSelected());

		// With the touch-action tag at 1, attaching the scroll listener does not move the grid.
		grid.setTag(R.id.LIST_VIEW_TOUCH_ACTION, 1);
		grid.setOnScrollListener(new LJListViewOnScrollListener(2));
		assertEquals(0, grid.getScrollY());
		grid.setTag(R.id.LIST_VIEW_TOUCH_ACTION, 2);
		grid.requestLayout();
		idle(10);
		// After the tag becomes 2 and a layout pass runs, the grid sits scrolled above its top
		// (scrollY below 0).
		assertTrue(grid.getScrollY() < 0);
	}

	@Test
	public void setColumnStringUpdatesEditCellsQuietly() {
		adapter.insertColumn("Gain", 80, Gravity.LEFT, false);
		adapter.insertColumn("Mode", 120, Gravity.LEFT, false);
		adapter.insertColumn("Preset", 120, Gravity.LEFT, false);
		adapter.setExtColumn(0, 4);
		adapter.setExtColumn(1, 2);
		adapter.setExtColumn(2, 3);
		adapter.SetCBRes(R.layout.list_combobox);
		adapter.SetCBDropDownStyle(R.layout.nch_spinner);
		// The check box and sub-images are on so the edit cells sit after those views.
		adapter.setStyleCheck(true);
		adapter.setStyleSubImages();
		adapter.add(row("1", "Jazz", "Jazz"));
		show(list, adapter);
		EditText edit = find(rowView(0), EditText.class);
		Spinner spinner = find(rowView(0), Spinner.class);
		LJComboBox combo = find(rowView(0), LJComboBox.class);

		adapter.setColumnString(0, 0, "7");
		adapter.setColumnString(0, 1, "Pop");
		adapter.setColumnString(0, 2, "Soul");
		// These updates show at once, without an idle.
		assertEquals("7", edit.getText().toString());
		assertEquals("Pop", spinner.getSelectedItem());
		assertEquals("Soul", combo.getText().toString());
		// The combo's own list holds the new value as its first item.
		assertEquals("Soul", combo.getAdapter().getItem(0));
		idle(500);
		// Half a second later no edited, picked or drop-down line has appeared, so setColumnString
		// does not report to native.
		assertEquals(0, calls.size());
	}
}
