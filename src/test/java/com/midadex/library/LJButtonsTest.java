/*
 * Tests the library's custom buttons inside a native window. The shadows replace the native
 * methods of LJCoolButton, LJImageButton and LJRadioButton with lines logged to InWindow.calls, so
 * every test reads what native code would have received, in order. Each test opens a window tagged
 * with pointer 5 around its buttons, then taps, clicks or draws them. It checks the logged calls,
 * the drawables the style setters choose, and the colours a segment draws.
 */
package com.midadex.library;

import static com.midadex.library.InWindow.calls;
import static com.midadex.library.InWindow.log;
import static com.midadex.library.InWindow.shows;
import static com.midadex.library.InWindow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompoundButton;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {LJButtonsTest.ShadowCool.class, LJButtonsTest.ShadowImage.class, LJButtonsTest.ShadowRadio.class})
public class LJButtonsTest {

	// Every native hook becomes one log line: "click <button pointer> <command>", "draw <button
	// pointer>" or "touch <action>".
	@Implements(LJCoolButton.class)
	public static class ShadowCool extends ShadowTextView {
		@Implementation protected void nativeOnCoolButtonClick(long p, int iCommand) { log("click " + p + " " + iCommand); }
		@Implementation protected void nativeOnDraw(long p, Canvas canvas) { log("draw " + p); }
		@Implementation protected void nativeOnTouch(MotionEvent ev) { log("touch " + ev.getAction()); }
	}

	@Implements(LJImageButton.class)
	public static class ShadowImage extends ShadowView {
		@Implementation protected void nativeOnCoolButtonClick(long p, int iCommand) { log("click " + p + " " + iCommand); }
		@Implementation protected void nativeOnDraw(long p, Canvas canvas) { log("draw " + p); }
		@Implementation protected void nativeOnTouch(MotionEvent ev) { log("touch " + ev.getAction()); }
	}

	// The radio hook logs the window pointer and the command it was given.
	@Implements(LJRadioButton.class)
	public static class ShadowRadio extends ShadowCompoundButton {
		@Implementation protected void nativeOnClick(View v, long pWindow, int iCommand) { log("radio " + pWindow + " " + iCommand); }
	}

	// Draws into a bitmap of 300x120, the same size InWindow.open gives each view, so an
	// owner-drawn button reaches its draw hook.
	private static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void coolButtonReportsItsCommandsAndShowsItsStyle() throws Exception {
		// The pointer passed to the constructor matches the tag of the window opened below. In
		// coolButtonRules, a button made with 0 reports no click.
		LJCoolButton plain = new LJCoolButton(InWindow.start(), 5L);
		LJCoolButton upDown = new LJCoolButton(InWindow.activity, 5L);
		InWindow.open(5L, plain, upDown);
		plain.setId(7);
		// The COOL_BUTTON_PTR_KEY tag supplies the first number of each click line, and the view
		// id 7 supplies the command.
		plain.setTag(R.id.COOL_BUTTON_PTR_KEY, 55L);
		upDown.setTag(R.id.COOL_BUTTON_PTR_KEY, 56L);
		upDown.setUpDown(1, 2);

		tap(plain, MotionEvent.ACTION_DOWN);
		tap(plain, MotionEvent.ACTION_UP);
		tap(upDown, MotionEvent.ACTION_DOWN);
		tap(upDown, MotionEvent.ACTION_UP);
		// The plain button logs the down and up touches and then clicks with its id on release.
		// The up/down button logs no touch lines and sends 2 and then 1, the commands given to
		// setUpDown.
		assertEquals(Arrays.asList("touch 0", "touch 1", "click 55 7", "click 56 2", "click 56 1"), calls);

		plain.setDropdown(true);
		plain.setDropDownCommandID(9);
		// Index 2 of getCompoundDrawables() is the right drawable, in the order left, top, right,
		// bottom.
		assertTrue(shows(plain.getCompoundDrawables()[2], R.drawable.coolbtn_dropdown));
		calls.clear();
		tap(plain, MotionEvent.ACTION_UP);
		// In drop-down mode the click carries the drop-down command 9 instead of the id 7.
		assertEquals(Arrays.asList("touch 1", "click 55 9"), calls);

		plain.setCheckStyle(true);
		assertTrue(shows(plain.getBackground(), R.drawable.coolbtn_checkstyle_background));
		tap(plain, MotionEvent.ACTION_DOWN);
		tap(plain, MotionEvent.ACTION_UP);
		// A full tap toggles the check-style button, which then shows its checked background.
		assertTrue(shows(plain.getBackground(), R.drawable.coolbtn_checkstyle_background_checked));
		plain.setDarkThemeStyle(true);
		plain.setNoBorder(true);
		// With dark theme and no border both set, the dark no-border background is the one chosen.
		assertTrue(shows(plain.getBackground(), R.drawable.coolbtn_background_noborder_darktheme));

		plain.setOwnerDraw(true);
		calls.clear();
		draw(plain);
		// In owner-draw mode drawing goes to native code with the tag pointer 55.
		assertEquals(Arrays.asList("draw 55"), calls);

		plain.setPressed(true);
		// setPressed leaves the state unchanged, and only realSetPressed sets it.
		assertFalse(plain.isPressed());
		plain.realSetPressed(true);
		assertTrue(plain.isPressed());
	}

	@Test
	public void coolButtonRules() throws Exception {
		LJCoolButton button = new LJCoolButton(InWindow.start(), 5L);
		LJCoolButton closed = new LJCoolButton(InWindow.activity, 0L);
		InWindow.open(5L, button, closed);
		button.setTag(R.id.COOL_BUTTON_PTR_KEY, 55L);
		// Disabled or without a window: the touch reaches native, no click does
		button.setEnabled(false);
		// tap returns the result of dispatchTouchEvent, so false means the disabled button did not
		// consume the release.
		assertFalse(tap(button, MotionEvent.ACTION_UP));
		closed.setOwnerDraw(true);
		// The closed button is owner-drawn, yet drawing it logs no "draw" line, as the assertion
		// below shows.
		draw(closed);
		assertFalse(tap(closed, MotionEvent.ACTION_UP));
		// Only the two release touches reach native code; there is no click or draw line.
		assertEquals(Arrays.asList("touch 1", "touch 1"), calls);
		// The drop-down arrow covers the right drawable until drop-down mode ends
		button.setDropdown(true);
		// A right drawable set while in drop-down mode stays behind the arrow until the mode ends.
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_selected, 0);
		assertTrue(shows(button.getCompoundDrawables()[2], R.drawable.coolbtn_dropdown));
		button.setDropdown(false);
		assertTrue(shows(button.getCompoundDrawables()[2], R.drawable.list_selected));
		// A background keeps the left drawable
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plusblack, 0, 0, 0);
		button.setBackgroundResource(R.drawable.coolbtn_background);
		assertTrue(shows(button.getCompoundDrawables()[0], R.drawable.plusblack));
		// A no-border button shows its background only while checked
		button.setNoBorder(true);
		button.setChecked(true);
		assertTrue(shows(button.getBackground(), R.drawable.coolbtn_background_noborder));
		button.setChecked(false);
		// Unchecked, a no-border button has no background at all.
		assertNull(button.getBackground());
	}

	@Test
	public void imageButtonReportsItsCommandsAndShowsItsStyle() throws Exception {
		LJImageButton plain = new LJImageButton(InWindow.start(), 5L);
		LJImageButton upDown = new LJImageButton(InWindow.activity, 5L);
		InWindow.open(5L, plain, upDown);
		plain.setId(7);
		plain.setTag(R.id.COOL_BUTTON_PTR_KEY, 55L);
		upDown.setTag(R.id.COOL_BUTTON_PTR_KEY, 56L);
		upDown.setUpDown(1, 2);

		tap(plain, MotionEvent.ACTION_DOWN);
		tap(plain, MotionEvent.ACTION_UP);
		tap(upDown, MotionEvent.ACTION_DOWN);
		tap(upDown, MotionEvent.ACTION_UP);
		// Unlike the cool button, the image button reports its click before the release touch. The
		// up/down pair still sends 2 and then 1.
		assertEquals(Arrays.asList("touch 0", "click 55 7", "touch 1", "click 56 2", "click 56 1"), calls);

		plain.setBackgroundResource(R.drawable.list_selected);
		// For this button setBackgroundResource sets the image that getDrawable returns.
		assertTrue(shows(plain.getDrawable(), R.drawable.list_selected));
		plain.setNoBorder(true);
		assertTrue(shows(plain.getBackground(), R.drawable.coolbtn_background_noborder));
		plain.setDarkThemeStyle(true);
		plain.setShowBackground(true);
		assertTrue(shows(plain.getBackground(), R.drawable.coolbtn_background_noborder_darktheme));
		plain.setShowBackground(false);
		// setShowBackground switches between the dark no-border background and none.
		assertNull(plain.getBackground());

		plain.setOwnerDraw(true);
		calls.clear();
		draw(plain);
		assertEquals(Arrays.asList("draw 55"), calls);
		plain.setPressed(true);
		assertFalse(plain.isPressed());
		plain.realSetPressed(true);
		assertTrue(plain.isPressed());
	}

	@Test
	public void radioButtonSendsItsCommandToItsWindow() throws Exception {
		LJRadioButton tagged = new LJRadioButton(InWindow.start());
		LJRadioButton byId = new LJRadioButton(InWindow.activity);
		LJRadioButton loose = new LJRadioButton(InWindow.activity);
		FrameLayout inner = new FrameLayout(InWindow.activity);
		inner.addView(byId);
		// byId sits one container deeper than tagged, inside the same window, while loose is added
		// outside every tagged window.
		InWindow.open(5L, tagged, inner);
		((ViewGroup) InWindow.activity.findViewById(android.R.id.content)).addView(loose);
		tagged.setTag("12");
		byId.setId(8);

		tagged.performClick();
		byId.performClick();
		loose.performClick();
		// The String tag "12" supplies tagged's command, and byId, which has no tag, uses its id
		// 8. Both reach window 5 through their parents, while loose logs nothing.
		assertEquals(Arrays.asList("radio 5 12", "radio 5 8"), calls);
	}

	// Counts pixels of the colour inside x 100 to 199 and y 20 to 99 in the centre, where the
	// letter falls.
	private static int inkIn(Bitmap bitmap, int iColor) {
		int iCount = 0;
		for (int x = 100; x < 200; x++)
			for (int y = 20; y < 100; y++)
				if (bitmap.getPixel(x, y) == iColor)
					iCount++;
		return iCount;
	}

	@Test
	public void segmentDrawsItsColourOrBitmap() throws Exception {
		LJSegmentedControlButton colour = new LJSegmentedControlButton(InWindow.start());
		LJSegmentedControlButton image = new LJSegmentedControlButton(InWindow.activity);
		InWindow.open(5L, colour, image);
		colour.setText("W");
		// Large text makes the "W" cover enough of the counted area to pass the threshold of more
		// than 20 pixels.
		colour.setTextSize(60);
		colour.setColor(0xff0000ff);
		colour.setColorSelected(0xffffff00);
		image.setImage(R.drawable.coolbtn_background);
		image.setImageSelected(R.drawable.button_darktheme_pressed);

		for (boolean bChecked : new boolean[] {false, true}) {
			colour.setChecked(bChecked);
			image.setChecked(bChecked);
			Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
			colour.draw(new Canvas(bitmap));
			// dark blue gets white text, yellow gets black text
			assertEquals(bChecked ? 0xffffff00 : 0xff0000ff, bitmap.getPixel(10, 60));
			// Pixel (10, 60), checked just above, lies left of the text and shows the fill colour.
			// This count shows the text colour.
			assertTrue(inkIn(bitmap, bChecked ? 0xff000000 : 0xffffffff) > 20);
			// Clearing to transparent stops the colour segment's pixels from showing through the
			// image segment's drawing.
			bitmap.eraseColor(0);
			image.draw(new Canvas(bitmap));
			// The centre pixel takes the chosen drawable's colour: 0xffe0e0e0 unchecked and
			// 0xff1976d2 checked.
			assertEquals(bChecked ? 0xff1976d2 : 0xffe0e0e0, bitmap.getPixel(150, 60));
		}
	}
}
