/*
 * Checks under Robolectric that one LJNativeOnDBEditChangeListener, registered on both a SeekBar
 * and an EditText inside the same LinearLayout, keeps the two in step in both directions. The
 * bar's TRACKBAR_MIN_VALUE tag shifts progress into a value (value = progress + minimum), and the
 * text shows that value followed by "db".
 */
package com.midadex.library;

import static com.midadex.library.LJListAdapterTest.idle;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LJNativeOnDBEditChangeListenerTest {

	@Test
	public void textAndSeekBarStayInStep() throws Exception {
		LJNativeActivity activity = Start.launch().get();
		LinearLayout dbEdit = new LinearLayout(activity);
		EditText text = new EditText(activity);
		SeekBar bar = new SeekBar(activity);
		dbEdit.addView(text);
		dbEdit.addView(bar);
		bar.setMax(120);
		// With max 120 and minimum -60 the bar spans the values -60 to 60.
		bar.setTag(R.id.TRACKBAR_MIN_VALUE, -60L);
		LJNativeOnDBEditChangeListener listener = new LJNativeOnDBEditChangeListener(dbEdit);
		bar.setOnSeekBarChangeListener(listener);
		text.addTextChangedListener(listener);
		((ViewGroup) LJNativeActivity.mDefaultView).addView(dbEdit, new AbsoluteLayout.LayoutParams(300, 100, 0, 0));
		idle(10);

		// The user moves the bar: one step is 120 / 20
		bar.requestFocus();
		// One DPAD right press moves progress from 0 to 6, so the value becomes -60 + 6 = -54.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("-54db", text.getText().toString());
		assertEquals(6, bar.getProgress());

		// The user types into the field; the leading number sets the bar
		text.requestFocus();
		text.getText().clear();
		// Empty text counts as 0, which is progress 0 - (-60) = 60.
		assertEquals(60, bar.getProgress());
		for (int iKey : new int[] {KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_D})
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, iKey));
		assertEquals("-20d", text.getText().toString());
		// The typed -20 maps to progress -20 + 60 = 40, and the trailing "d" does not stop the
		// number from being read.
		assertEquals(40, bar.getProgress());
		text.setText(" +5 db");
		assertEquals(65, bar.getProgress());
		text.setText("loud");
		// Text with no leading number falls back to value 0, which is progress 60.
		assertEquals(60, bar.getProgress());

		// Without a minimum tag the bar's progress is the value
		bar.setTag(R.id.TRACKBAR_MIN_VALUE, null);
		text.setText("30db");
		// With no offset, 30 maps straight to progress 30, and progress 12 writes back as "12db".
		assertEquals(30, bar.getProgress());
		bar.setProgress(12);
		assertEquals("12db", text.getText().toString());
	}
}
