/*
 * Robolectric tests of LJTreeAdapter driving a ListView placed in the activity that Start.launch
 * brings up. They check the rows shown, the tree queries, expand and collapse through a row's
 * arrow image, selection colours and the native callbacks. The shadows replace the native click,
 * long-click, selection-change and triangle-click methods with entries in the static calls list,
 * which setUp clears before each test. Rows are read back through shown and arrow only after idle
 * has run following each change, since both read the list's laid-out children rather than the
 * adapter's data.
 */
package com.midadex.library;

import static com.midadex.library.LJListAdapterTest.find;
import static com.midadex.library.LJListAdapterTest.idle;
import static com.midadex.library.LJListAdapterTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJTreeAdapterTest.ShadowTree.class, LJTreeAdapterTest.ShadowTriangle.class})
public class LJTreeAdapterTest {
	// Window pointer passed to the handlers and the triangle listener; only the triangle shadow
	// records it, as in "triangle 77 9".
	static final long WND = 77L;
	// Static so the shadow methods can append to it; tree entries are the event name, command
	// number and item id.
	static final List<String> calls = new ArrayList<String>();

	@Implements(LJTreeAdapter.class)
	public static class ShadowTree {
		@Implementation
		protected void nativeTreeViewOnItemClick(long w, int iCommand, int i) { calls.add("click " + iCommand + " " + i); }
		@Implementation
		protected void nativeTreeViewOnItemLongClick(long w, int iCommand, int i) { calls.add("long " + iCommand + " " + i); }
		@Implementation
		protected void nativeTreeViewSelChange(long w, int iCommand, int i) { calls.add("sel " + iCommand + " " + i); }
	}

	@Implements(LJNativeDisclosureTriangleOnClickListener.class)
	public static class ShadowTriangle {
		@Implementation
		protected void nativeOnClick(View v, long w, int iID) { calls.add("triangle " + w + " " + iID); }
	}

	LJNativeActivity activity;
	ListView list;
	LJTreeAdapter tree;

	@Before
	public void setUp() throws Exception {
		calls.clear();
		activity = Start.launch().get();
		list = new ListView(activity);
		((ViewGroup) LJNativeActivity.mDefaultView).addView(list, new AbsoluteLayout.LayoutParams(300, 400, 0, 0));
		tree = new LJTreeAdapter(activity, list);
		// The arrow of an expanded item shows the collapse drawable and a collapsed one the expand
		// drawable, as the first test checks.
		tree.setExpandDrawable(R.drawable.plusblack);
		tree.setCollapseDrawable(R.drawable.minusblack);
	}

	// Joins the first TextView text of each laid-out row with spaces, e.g. "A A1 A2 B"; children
	// of a collapsed item have no row and do not appear.
	String shown() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			sb.append(i == 0 ? "" : " ").append(find(list.getChildAt(i), TextView.class).getText());
		return sb.toString();
	}

	// Returns the first ImageView in the given row, which is the row's expand or collapse arrow.
	ImageView arrow(int iRow) {
		return find(list.getChildAt(iRow), ImageView.class);
	}

	@Test
	public void treeShowsItemsExpandsAndReportsTaps() {
		// AddItem takes text, 0, user data, a previous-item value and a parent id, and returns the
		// new id; parent 0 puts an item at the top level and -1 adds it after the existing ones.
		int a = tree.AddItem("A", 0, 11, -1, 0);
		int a1 = tree.AddItem("A1", 0, 12, -1, a);
		int a2 = tree.AddItem("A2", 0, 13, -1, a);
		int b = tree.AddItem("B", 0, 14, -1, 0);
		list.setAdapter(tree);
		idle(10);
		// New items start expanded, so both children of A show at once.
		assertEquals("A A1 A2 B", shown());
		assertEquals(a2, tree.getNextItemId(a1));
		assertEquals(a1, tree.getFirstChild(a));
		assertEquals(a, tree.getParent(a2));
		assertEquals(13, tree.getUserData(a2));
		// The child row, one level deep, is indented by 32 pixels of left padding.
		assertEquals(32, list.getChildAt(1).getPaddingLeft());

		// The arrow of an expanded item shows the collapse drawable; a click collapses it
		assertSame(activity.getDrawable(R.drawable.minusblack).getConstantState(), arrow(0).getDrawable().getConstantState());
		arrow(0).performClick();
		idle(10);
		assertEquals("A B", shown());
		assertSame(activity.getDrawable(R.drawable.plusblack).getConstantState(), arrow(0).getDrawable().getConstantState());
		tree.expandItem(a);
		idle(10);
		assertEquals("A A1 A2 B", shown());

		// Sets command numbers 3 for clicks, 4 for selection changes and 5 for long clicks,
		// matching the expected log below.
		tree.handleItemClick(WND, 3);
		tree.handleSelChange(WND, 4);
		tree.handleLongClick(WND, 5);
		// The first tap on A1 logs a selection change then a click; the second tap, on the already
		// selected row, logs only a click.
		touch(activity, list.getChildAt(1), 0.5f, 0);
		idle(500);
		touch(activity, list.getChildAt(1), 0.5f, 0);
		idle(500);
		assertEquals(a1, tree.getSelectedItemId());
		// A selected row shows its text in white.
		assertEquals(Color.WHITE, find(list.getChildAt(1), TextView.class).getCurrentTextColor());
		// A touch held for 1000 ms is a long click on B; it selects B, yet the log has no
		// selection entry for it.
		touch(activity, list.getChildAt(3), 0.5f, 1000);
		idle(500);
		assertEquals(b, tree.getSelectedItemId());
		// The selected row's background takes the colour set here; selectItem also logs a
		// selection change.
		tree.setSelectedBackgroundColor(Color.RED);
		tree.selectItem(a2);
		idle(10);
		assertEquals(Color.RED, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
		// Taps and selectItem report the item id
		assertEquals(Arrays.asList("sel 4 " + a1, "click 3 " + a1, "click 3 " + a1, "long 5 " + b, "sel 4 " + a2), calls);
	}

	@Test
	public void treeRules() {
		assertEquals(-1, tree.getSelectedItemId());
		int a = tree.AddItem("A", 0, 1, -1, 0);
		int c = tree.AddItem("C", 0, 3, -1, 0);
		// A previous-item value other than 0 or -1 is the index to insert at
		int b = tree.AddItem("B", 0, 2, 1, 0);
		list.setAdapter(tree);
		idle(10);
		assertEquals("A B C", shown());
		// A missing next item, child or parent gives -1, and an unknown id's user data is 0.
		assertEquals(-1, tree.getNextItemId(c));
		assertEquals(-1, tree.getFirstChild(b));
		assertEquals(-1, tree.getParent(0));
		assertEquals(0, tree.getUserData(99));
		tree.setText("B2", b);
		tree.selectItem(tree.AddItem("A1", 0, 5, -1, a));
		// Removing A takes its child A1 with it and clears the selection, which was on A1.
		tree.removeItem(a);
		idle(10);
		assertEquals("B2 C", shown());
		assertEquals(-1, tree.getSelectedItemId());
		tree.selectItem(c);
		// Clear also drops the selection and restarts the ids, so the next item gets id 1.
		tree.Clear();
		assertEquals(-1, tree.getSelectedItemId());
		assertEquals(1, tree.AddItem("D", 0, 4, -1, 0));
		// An adapter with no expand or collapse drawables still shows its rows.
		LJTreeAdapter bare = new LJTreeAdapter(activity, list);
		bare.AddItem("E", 0, 5, -1, 0);
		list.setAdapter(bare);
		idle(10);
		assertEquals("E", shown());
	}

	@Test
	public void disclosureTriangleReportsEachClick() {
		ImageView triangle = new ImageView(activity);
		// The listener reports every click with its window pointer and id, so two clicks give two
		// entries.
		triangle.setOnClickListener(new LJNativeDisclosureTriangleOnClickListener(WND, 9));
		((ViewGroup) LJNativeActivity.mDefaultView).addView(triangle, new AbsoluteLayout.LayoutParams(40, 40, 0, 0));
		triangle.performClick();
		triangle.performClick();
		assertEquals(Arrays.asList("triangle 77 9", "triangle 77 9"), calls);
	}
}
