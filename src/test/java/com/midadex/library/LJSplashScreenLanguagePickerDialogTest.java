/*
 * Shows LJSplashScreenLanguagePickerDialog in dark and light form and checks its background
 * colour, that its spinner lists exactly the arrLanguageNames array, that the selected language
 * code follows the spinner position, and that Back leaves it open.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LJSplashScreenLanguagePickerDialogTest {

	@Test
	public void spinnerOfNamesGivesMatchingCodeInDarkAndLight() throws Exception {
		LJNativeActivity activity = Start.launch().get();
		String[] arrNames = activity.getResources().getStringArray(R.array.arrLanguageNames);
		boolean[] arrDark = {true, false};
		// Expected parent backgrounds: dark grey for the dark form, white for the light one.
		int[] arrBackgrounds = {0xFF303030, 0xFFFFFFFF};
		for (int i = 0; i < arrDark.length; i++) {
			LJSplashScreenLanguagePickerDialog dialog = new LJSplashScreenLanguagePickerDialog(activity, arrDark[i]);
			dialog.show();
			Spinner spinner = dialog.findViewById(R.id.idLanguagePickerPDL);
			assertEquals(arrBackgrounds[i], ((ColorDrawable) ((View) spinner.getParent()).getBackground()).getColor());
			String[] arrShown = new String[spinner.getCount()];
			for (int j = 0; j < arrShown.length; j++)
				arrShown[j] = (String) spinner.getItemAtPosition(j);
			assertEquals(Arrays.asList(arrNames), Arrays.asList(arrShown));
			// With no selection made the first entry is chosen, and its code is en.
			assertEquals("en", dialog.getSelectedLanguageCode());

			spinner.setSelection(6); // the user picks the seventh name
			// Position 6 gives the code jp.
			assertEquals("jp", dialog.getSelectedLanguageCode());
			// Back does not close it
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(dialog.isShowing());
			// Each form is dismissed before the next one is built.
			dialog.dismiss();
		}
	}
}
