/*
 * Drives image selection lists under Robolectric. Shadows replace each native entry point of the
 * adapters, the list and the grid click listener, and each one appends a text line to the calls
 * log shared with LJNativeControlsTest. Each test builds an adapter with items and command
 * numbers, mounts a list in the activity's default root at a fixed size, and idles so layout runs.
 * It then taps, double taps or drags cells found through the grid, and compares take(prefix)
 * results, which join the matching lines with "|", against whole ordered sequences. Later takes
 * show only calls made after the previous take.
 */
package com.midadex.library;

import static com.midadex.library.LJNativeControlsTest.DOWN;
import static com.midadex.library.LJNativeControlsTest.MOVE;
import static com.midadex.library.LJNativeControlsTest.UP;
import static com.midadex.library.LJNativeControlsTest.calls;
import static com.midadex.library.LJNativeControlsTest.idle;
import static com.midadex.library.LJNativeControlsTest.send;
import static com.midadex.library.LJNativeControlsTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBaseAdapter;
import org.robolectric.shadows.ShadowScrollView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJImageSelectionListTest.ShadowAdapter.class, LJImageSelectionListTest.ShadowDynamicAdapter.class,
		LJImageSelectionListTest.ShadowList.class, LJImageSelectionListTest.ShadowItemClick.class})
public class LJImageSelectionListTest {
	// Background colour a highlighted cell is expected to have, compared as the int that
	// ColorDrawable.getColor returns.
	static final int HIGHLIGHT = 0x7f5050ff;

	@Implements(LJImageSelectionListAdapter.class)
	public static class ShadowAdapter extends ShadowBaseAdapter {
		/**
		 * p is the adapter's first constructor argument, so every line here starts "isl 21" or
		 * "isl 22"; iCmd is the number registered through a handle call, and i is the item index.
		 */
		@Implementation protected void nativeOnTouchEvent(long p, int iCmd, int i) { calls.add("isl " + p + " " + iCmd + " " + i); }
		@Implementation protected void nativeOnSelectionChange(long p, int iCmd, int i) { calls.add("isl " + p + " sel " + iCmd + " " + i); }
	}

	@Implements(LJImageSelectionListDynamicAdapter.class)
	public static class ShadowDynamicAdapter extends ShadowBaseAdapter {
		@Implementation protected void nativeOnTouchEvent(long p, int iCmd, int i) { calls.add("isl " + p + " " + iCmd + " " + i); }
		/**
		 * Sets a real 8x8 bitmap so the cell's ImageView has a drawable for the test to find; p is
		 * the dynamic adapter's second constructor argument (23), and lData is the item's data
		 * (500 for "y").
		 */
		@Implementation protected void nativeCreateThumbnail(long p, ImageView image, int i, long lData) {
			image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			calls.add("thumb " + p + " " + i + " " + lData);
		}
	}

	@Implements(LJImageSelectionList.class)
	public static class ShadowList extends ShadowScrollView {
		/**
		 * Logs the bounds so a test can check that the list was laid out at the size it was added
		 * with.
		 */
		@Implementation protected void nativeOnLayout(boolean bChanged, int l, int t, int r, int b) { calls.add("layout " + l + "," + t + "," + r + "," + b); }
	}

	@Implements(LJNativeISLOnItemClickListener.class)
	public static class ShadowItemClick {
		/**
		 * p and iCmd come from the listener's constructor, not from the adapter, so the logged
		 * numbers are whatever the test passed in.
		 */
		@Implementation protected void nativeOnItemClick(long p, int iCmd, int i) { calls.add("isl " + p + " click " + iCmd + " " + i); }
	}

	ViewGroup root;

	@Before
	public void start() throws Exception {
		// Launch runs first; clearing the log afterwards keeps calls made during launch out of
		// every assertion.
		Start.launch();
		root = (ViewGroup) LJNativeActivity.mDefaultView;
		calls.clear();
	}

	/** Touches the middle of the view, offset by dx, dy after the down. */
	void touch(View view, int action, float dx, float dy) {
		int[] at = new int[2], rootAt = new int[2];
		view.getLocationInWindow(at);
		root.getLocationInWindow(rootAt);
		// send dispatches through root, so the point is made relative to root. For example, with
		// root at window (0,0) and a 150-wide cell at (150,0), a centre tap goes to x = 150 + 75 +
		// dx.
		send(root, action, at[0] - rootAt[0] + view.getWidth() / 2 + dx, at[1] - rootAt[1] + view.getHeight() / 2 + dy);
	}

	void tap(View view) {
		touch(view, DOWN, 0, 0);
		touch(view, UP, 0, 0);
	}

	/** A drag past the touch slop, yet within it on each axis, so the scrolling parents keep out of it. */
	void drag(View view) {
		// One below the slop on each axis, so the diagonal distance still passes the slop: with a
		// slop of 8 the offset is 7,7 and the distance is about 9.9.
		int iSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() - 1;
		touch(view, DOWN, 0, 0);
		touch(view, MOVE, iSlop, iSlop);
		touch(view, UP, iSlop, iSlop);
	}

	// Three items a, b and c with data 100, 200 and 300 and groups 1, 2 and 3. Commands: 31 for
	// click, 32 for selection change, 33 for double tap and 34 for begin drag. bPersistent decides
	// whether a selection highlight stays or fades.
	LJImageSelectionListAdapter adapter(boolean bPersistent) {
		LJImageSelectionListAdapter adapter = new LJImageSelectionListAdapter(root.getContext(), 21, bPersistent);
		adapter.addItem("a", R.drawable.plusblack, 100, 1);
		adapter.addItem("b", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 200, 2);
		adapter.addItem("c", R.drawable.minusblack, 300, 3);
		adapter.handleItemClick(31);
		adapter.handleSelChange(32);
		adapter.handleDoubleTap(33);
		adapter.handleBeginDrag(34);
		LJImageSelectionList list = new LJImageSelectionList(root.getContext());
		list.setNumColumns(2);
		list.setBaseAdapter(adapter);
		// A 300x300 list at the origin with two columns, so a and b share the first row and c
		// starts the second.
		root.addView(list, new AbsoluteLayout.LayoutParams(300, 300, 0, 0));
		// Lets the posted layout run, which produces the "layout 0,0,300,300" line the first test
		// checks.
		idle(20);
		return adapter;
	}

	static int background(View view) {
		// Returns 0 when there is no background, so a faded cell compares equal to 0; any
		// background that is set is cast to ColorDrawable.
		return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void imageSelectionListReportsTapsDoubleTapsAndDrags() {
		adapter(false);
		assertTrue(calls.contains("layout 0,0,300,300"));
		GridView grid = ((LJImageSelectionList) root.getChildAt(0)).getBaseView();
		// Two columns: b beside a
		assertEquals("b", ((TextView) grid.getChildAt(1).findViewById(1)).getText().toString());
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
		assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
		calls.clear();

		// A tap: click and selection change with the item; the highlight fades
		tap(grid.getChildAt(1));
		// The tap is reported after a posted delay, so 320 ms must pass before the calls appear;
		// at that point the highlight is still on.
		idle(320);
		assertEquals("isl 21 31 1|isl 21 32 1", take("isl"));
		assertEquals(HIGHLIGHT, background(grid.getChildAt(1)));
		// 300 ms later the highlight is gone, for a total of 620 ms after the tap.
		idle(300);
		assertEquals(0, background(grid.getChildAt(1)));

		// A double tap, a drag
		tap(grid.getChildAt(0));
		idle(50);
		tap(grid.getChildAt(0));
		drag(grid.getChildAt(1));
		// The two taps on item 0 give one double tap (33) followed by its selection change (32),
		// with no click (31). The drag on item 1 gives 34 at once, without idling.
		assertEquals("isl 21 33 0|isl 21 32 0|isl 21 34 1", take("isl"));

		// An item click of the grid
		grid.setOnItemClickListener(new LJNativeISLOnItemClickListener(21, 41));
		// performItemClick goes straight to the grid's listener, which logs through
		// ShadowItemClick with its own 21 and 41.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("isl 21 click 41 1", take("isl"));
	}

	@Test
	public void dynamicAdapterInHorizontalListFillsThumbnailsAndReportsCommands() {
		// 22 tags touch reports and 23 tags thumbnail requests, as the logged lines show.
		LJImageSelectionListDynamicAdapter adapter = new LJImageSelectionListDynamicAdapter(root.getContext(), 22, 23);
		adapter.addItem("x", 400);
		adapter.addItem("y", 500);
		adapter.handleItemClick(35);
		adapter.handleSelChange(37);
		adapter.handleBeginDrag(36);
		// The second size, 70, is the thumbnail height checked below.
		adapter.setItemSize(60, 70);
		LJImageSelectionList_Horizontal list = new LJImageSelectionList_Horizontal(root.getContext());
		// Column width 90 puts the second row at left 90 or more.
		list.setColumnWidth(90);
		list.setBaseAdapter(adapter);
		root.addView(list, new AbsoluteLayout.LayoutParams(300, 150, 0, 0));
		idle(20);
		// A thumbnail was requested for item 1 ("y", data 500); other thumbnail lines may be there
		// too, so only containment is checked.
		assertTrue(take("thumb").contains("thumb 23 1 500"));

		// One row of isl_item rows, each with its thumbnail and label
		View row = ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertNotNull(((ImageView) row.findViewById(R.id.ISLItemImage)).getDrawable());
		assertEquals(70, row.findViewById(R.id.ISLItemImage).getHeight());
		assertEquals("y", ((TextView) row.findViewById(R.id.ISLItemTextView)).getText().toString());
		assertEquals(0, row.getTop());
		assertTrue(row.getLeft() >= 90);

		// A tap is posted, a drag goes at once
		tap(row);
		idle(320);
		assertEquals("isl 22 35 1|isl 22 37 1", take("isl"));
		drag(row);
		// No idle is needed before this take, unlike after the tap.
		assertEquals("isl 22 36 1", take("isl"));
	}

	@Test
	public void selectionAndLookupRules() {
		LJImageSelectionListAdapter adapter = adapter(true);
		// setSelected reports the new selection, out of range as -1; a persistent selection does not fade
		adapter.setSelected(2);
		adapter.setSelected(7);
		adapter.setSelected(0);
		idle(400);
		assertEquals("isl 21 sel 32 2|isl 21 sel 32 -1|isl 21 sel 32 0", take("isl"));
		GridView grid = ((LJImageSelectionList) root.getChildAt(0)).getBaseView();
		// After 400 ms, longer than the 320 ms + 300 ms fade seen in the first test, item 0 still
		// has the highlight because the adapter was built persistent.
		assertEquals(HIGHLIGHT, background(grid.getChildAt(0)));
		// Tapping the selected item fades it even so
		tap(grid.getChildAt(0));
		idle(700);
		assertNull(grid.getChildAt(0).getBackground());
		// The tap also clears the selection, so getSelected answers -1.
		assertEquals(-1, adapter.getSelected());

		// Lookups by label and by index; the group id by label is the item's group, not its index
		assertEquals(1, adapter.getItemId("b"));
		assertEquals("b", adapter.getString(1));
		assertEquals(200, adapter.getItemData(1));
		assertEquals(2, adapter.getGroupID(1));
		assertEquals(2, adapter.getGroupID("b"));
		// An unknown label gives -1.
		assertEquals(-1, adapter.getGroupID("z"));
		adapter.deleteItem(0);
		// After deleting item 0, "c" moves to index 1 but its group lookup by label still gives 3.
		assertEquals(3, adapter.getGroupID("c"));
	}
}
