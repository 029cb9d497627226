/*
 * Robolectric tests that the native activity, its root layout, dialogs, gesture listener and ad
 * listeners pass Android events to their native methods in order and act on the native answers.
 * The shadows below turn each native method into one that appends a short tag with its arguments
 * to calls. Where a boolean is expected, they mostly return bAnswer, so a test can fire events,
 * flip the answer and compare the whole sequence as one string. setUp launches through
 * Start.launch and then clears calls and bAnswer, so nothing from launch is counted. Some events
 * are posted and reach native only after idle.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LJNativeActivityTest.ShadowAct.class, LJNativeActivityTest.ShadowLayout.class,
		LJNativeActivityTest.ShadowAd.class, LJNativeActivityTest.ShadowBanner.class, LJNativeActivityTest.ShadowGesture.class,
		LJNativeActivityTest.ShadowLJDialog.class, LJPostedCallbacksTest.ShadowSize.class })
public class LJNativeActivityTest {
	/** What reached the native side, in order. */
	static final List<String> calls = new ArrayList<String>();
	/** What the shadowed native calls answer. */
	static boolean bAnswer;

	// Activity native methods; back and the key methods return bAnswer, so the test decides
	// whether native handled them.
	@Implements(LJNativeActivity.class)
	public static class ShadowAct extends ShadowActivity {
		@RealObject LJNativeActivity real;
		/** Android's own answer: Robolectric's ShadowActivity keeps a field that focus never sets. */
		@Implementation protected View getCurrentFocus() { return real.getWindow().getCurrentFocus(); }
		@Implementation protected void nativeOnStart() { calls.add("start"); }
		@Implementation protected void nativeOnStop() { calls.add("stop"); }
		@Implementation protected void nativeOnPause() { calls.add("pause"); }
		@Implementation protected void nativeOnResume() { calls.add("resume"); }
		@Implementation protected void nativeOnRestart() { calls.add("restart"); }
		@Implementation protected void nativeOnDestroy() { calls.add("destroy"); }
		@Implementation protected void nativeOnUserLeaveHint() { calls.add("leave"); }
		@Implementation protected void nativeOnNewIntent(String s) { calls.add("intent " + s); }
		@Implementation protected void nativeOnActivityResult(int r, int c, Intent d) { calls.add("result " + r + " " + c); }
		@Implementation protected void nativeOnRequestPermissionsResult(int g, int n) { calls.add("perm " + g + " " + n); }
		@Implementation protected void nativeOnConfigurationChanged(Configuration c) { calls.add("config " + c.orientation); }
		@Implementation protected boolean nativeOnBackPressed() { calls.add("back"); return bAnswer; }
		@Implementation protected boolean nativeOnKeyDown(int k, KeyEvent e) { calls.add("down " + k); return bAnswer; }
		@Implementation protected boolean nativeOnKeyUp(int k, KeyEvent e) { calls.add("up " + k); return bAnswer; }
		@Implementation protected void nativeOnMenuEvent() { calls.add("menu"); }
		@Implementation protected boolean nativeOnOptionsItemSelected(long h, int id) { calls.add("item " + h + " " + id); return true; }
		@Implementation protected void nativeOnClick(View v, long w, int id) { calls.add("click " + w + " " + id); }
		@Implementation protected void nativeOnClickControl(View v, long w, int id) { calls.add("control " + w + " " + id); }
	}

	// LJAbsoluteLayout native methods; touch returns bAnswer, while generic motion always claims
	// the event.
	@Implements(LJAbsoluteLayout.class)
	public static class ShadowLayout extends ShadowViewGroup {
		@Implementation protected void nativeOnLayout(boolean b, long p) { calls.add("layout " + b + " " + p); }
		@Implementation protected void nativeOnDraw(long p, Canvas c) { calls.add("draw " + p); }
		@Implementation protected boolean nativeOnTouch(long p, MotionEvent e) { calls.add("touch " + p + " " + e.getAction()); return bAnswer; }
		@Implementation protected boolean nativeOnGenericMotionEvent(long p, MotionEvent e) { calls.add("mouse " + p); return true; }
	}

	// Interstitial listener calls take no argument, so their tags are bare words.
	@Implements(LJNativeInterstitialAdListener.class)
	public static class ShadowAd {
		@Implementation protected void nativeOnReceiveAd() { calls.add("loaded"); }
		@Implementation protected void nativeOnFailedToReceiveAd() { calls.add("failed"); }
		@Implementation protected void nativeOnPresentScreen() { calls.add("opened"); }
		@Implementation protected void nativeOnDismissScreen() { calls.add("closed"); }
		@Implementation protected void nativeOnLeaveApplication() { calls.add("left"); }
	}

	// Banner listener calls carry a long, which is logged after the tag.
	@Implements(LJNativeAdListener.class)
	public static class ShadowBanner {
		@Implementation protected void nativeOnReceiveAd(long p) { calls.add("loaded " + p); }
		@Implementation protected void nativeOnFailedToReceiveAd(long p) { calls.add("failed " + p); }
		@Implementation protected void nativeOnPresentScreen(long p) { calls.add("opened " + p); }
		@Implementation protected void nativeOnDismissScreen(long p) { calls.add("closed " + p); }
		@Implementation protected void nativeOnLeaveApplication(long p) { calls.add("left " + p); }
	}

	@Implements(LJOnGestureListener.class)
	public static class ShadowGesture {
		@Implementation protected boolean nativeOnScrollBegin(long p, float x, float y) { calls.add("begin " + p); return true; }
		@Implementation protected boolean nativeOnScroll(long p, float x1, float y1, float x2, float y2, float dx, float dy) { calls.add("scroll " + p); return true; }
		@Implementation protected void nativeOnScrollEnd(long p) { calls.add("end " + p); }
	}

	// Dialog native methods; OK, title back and back return bAnswer, which decides whether the
	// dialog closes.
	@Implements(LJDialog.class)
	public static class ShadowLJDialog extends ShadowDialog {
		@Implementation protected boolean nativeOnTitleOkButton(long p) { calls.add("ok " + p); return bAnswer; }
		@Implementation protected boolean nativeOnTitleBackButton(long p) { calls.add("title back " + p); return bAnswer; }
		@Implementation protected boolean nativeOnKeyDown(long p, int k, KeyEvent e) { calls.add("key down " + p + " " + k); return true; }
		@Implementation protected boolean nativeOnKeyUp(long p, int k, KeyEvent e) { calls.add("key up " + p + " " + k); return true; }
		@Implementation protected boolean nativeOnEnterPressed(long p, int k, KeyEvent e) { calls.add("enter " + p); return true; }
		@Implementation protected boolean nativeOnOptionsItemSelected(long h, int id) { calls.add("item " + h + " " + id); return true; }
		@Implementation protected boolean nativeOnBackPressed(long p) { calls.add("back " + p); return bAnswer; }
	}

	// Drives the lifecycle; activity is the instance it created.
	ActivityController<LJNativeActivity> controller;
	LJNativeActivity activity;

	@Before
	public void setUp() throws Exception {
		controller = Start.launch();
		activity = controller.get();
		calls.clear();
		bAnswer = false;
	}

	// Runs every task already due on the main looper without moving the clock.
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The static default view that the activity installs; one test casts it to LJAbsoluteLayout.
	static ViewGroup root() {
		return (ViewGroup) LJNativeActivity.mDefaultView;
	}

	// Single-pointer event with down time and event time 0 and no modifier state.
	static MotionEvent touch(int iAction, float x, float y) {
		return MotionEvent.obtain(0, 0, iAction, x, y, 0);
	}

	@Test
	public void lifecycleIntentsAndResultsReachNative() {
		// Android calls onStart after onRestart, which is why "start" falls between "restart" and
		// "resume".
		controller.pause().stop().restart().resume().userLeaving();
		assertEquals("[pause, stop, restart, start, resume, leave]", calls.toString());
		calls.clear();
		// The org.chromium.arc view action becomes ACTION_VIEW on the activity's intent, and
		// native still gets the file URI.
		controller.newIntent(new Intent("org.chromium.arc.intent.action.VIEW", Uri.parse("file:///a.wav")));
		assertEquals(Intent.ACTION_VIEW, activity.getIntent().getAction());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///b.wav")));
		// A send intent reaches native as "intent null", without its URI.
		controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("file:///c.wav")));
		activity.onActivityResult(4, -1, null);
		// One permission with result 0 logs "perm 0 1"; the empty arrays log nothing.
		activity.onRequestPermissionsResult(1, new String[] { "p" }, new int[] { 0 });
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Landscape is orientation 2. Native is not told at once: "config 2" turns up only after
		// the layout passes below, ahead of pause.
		controller.configurationChange(config);
		assertFalse(calls.contains("config 2"));
		root().requestLayout();
		idle();
		root().requestLayout();
		idle();
		// Layout entries are removed so that only the other events are compared.
		calls.removeIf(c -> c.startsWith("layout"));
		controller.pause().stop().destroy();
		assertEquals("[intent file:///a.wav, intent file:///b.wav, intent null, result 4 -1, perm 0 1, config 2, pause, stop, destroy]",
				calls.toString());
	}

	@Test
	public void backAsksNativeAndKeysReachIt() {
		// Back is posted, so native is asked only when the looper idles, and its false answer
		// keeps the activity open.
		activity.onBackPressed();
		assertTrue(calls.isEmpty());
		idle();
		assertEquals("[back]", calls.toString());
		assertFalse(activity.isFinishing());
		// A true answer makes the activity finish.
		bAnswer = true;
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
		calls.clear();
		bAnswer = false;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
		// KEYCODE_F1 is 131, passed to native unchanged.
		assertEquals("down 131", calls.get(0));
		calls.clear();
		// With a false answer, a menu key up is followed by the menu event. With a true answer
		// native has handled it and no menu event follows, giving "up 82, menu, up 82".
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		bAnswer = true;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("[up 82, menu, up 82]", calls.toString());
	}

	@Test
	public void nativeFilledMenuShowsEnabledItemsAndReportsChoice() {
		activity.addMenu(1, "Open");
		// The "-" entry with id 0 gives no menu item, so only Open and Save appear.
		activity.addMenu(0, "-");
		activity.addMenu(2, "Save");
		activity.enableMenuItem(2, false);
		activity.setMenuHandler(77L);
		assertTrue(activity.isMenuItemEnabled(1));
		// An id never added, such as 5, counts as disabled.
		assertFalse(activity.isMenuItemEnabled(2) || activity.isMenuItemEnabled(5));
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("Open", menu.getItem(0).getTitle().toString());
		assertFalse(menu.findItem(2).isEnabled());
		// clickMenuItem reaches the handler even for the disabled item. The report is posted and
		// shows up as "item 77 2" after idle, 77 being the handler set above.
		shadowOf(activity).clickMenuItem(2);
		assertTrue(calls.isEmpty());
		idle();
		// The popup lists the same two items with Save disabled; a click on Open reports at once
		// and dismisses the popup.
		activity.showMenu(activity, root());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals(2, items.getChildCount());
		assertFalse(items.getChildAt(1).isEnabled());
		items.getChildAt(0).performClick();
		assertFalse(popup.isShowing());
		assertEquals("[item 77 2, item 77 1]", calls.toString());
		// After clearMenu the options menu is rebuilt empty.
		activity.clearMenu();
		menu.clear();
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void clicksReportTheirTaggedWindow() {
		// Neither button in row has the pointer on an ancestor. 55 sits on the first child of
		// window, their grandparent, and the clicks still report it.
		RelativeLayout window = new RelativeLayout(activity);
		View first = new View(activity);
		first.setTag(R.id.LDIALOG_PTR, 55L);
		LinearLayout row = new LinearLayout(activity);
		Button tagged = new Button(activity);
		// The string tag "12" is sent as the id for onClick, while control and standard send their
		// view ids.
		tagged.setTag("12");
		tagged.setOnClickListener(activity);
		Button control = new Button(activity);
		control.setId(34);
		control.setOnClickListener(activity::onClickControl);
		row.addView(tagged);
		row.addView(control);
		window.addView(first);
		window.addView(row);
		LinearLayout dialog = new LinearLayout(activity);
		// Here the pointer is on the dialog layout itself.
		dialog.setTag(R.id.LDIALOG_PTR, 66L);
		Button standard = new Button(activity);
		standard.setId(35);
		standard.setOnClickListener(activity::onClickStandardButton);
		dialog.addView(standard);
		Button outside = new Button(activity);
		outside.setOnClickListener(activity);
		root().addView(window);
		root().addView(dialog);
		root().addView(outside);
		tagged.performClick();
		control.performClick();
		standard.performClick();
		// outside has no tagged window above it, so its click and the two direct calls with it log
		// nothing.
		outside.performClick();
		activity.onClickControl(outside);
		activity.onClickStandardButton(outside);
		assertEquals("[click 55 12, control 55 34, click 66 35]", calls.toString());
	}

	static void keyboard(boolean bUp) {
		// The display shrinks to 250 while the keyboard is up and is 470 otherwise.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bUp ? 250 : 470);
	}

	@Test
	public void softKeyboardLaysOutWithProxyAndHides() {
		InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
		EditText field = new EditText(activity);
		root().addView(field, new AbsoluteLayout.LayoutParams(100, 40, 10, 10));
		idle();
		calls.clear();
		// showKeyboard focuses the field and shows the soft input; 9 is logged with the layout
		// that follows.
		activity.showKeyboard(field, 9);
		assertTrue(field.isFocused() && shadowOf(imm).isSoftInputVisible());
		keyboard(true);
		assertTrue(activity.isKeyboardShowing());
		// In this setup 220 equals 470 minus 250, and the visible height is the 250 left.
		assertEquals(220, activity.getKeyboardHeight());
		assertEquals(250, activity.getWindowVisibleHeight());
		// The layout report after the height change appears only after looper time passes; 300 ms
		// lets it run once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("[layout true 9]", calls.toString());
		// A tap at (300, 400), well outside the field placed at (10, 10) with size 100 by 40,
		// hides the soft keyboard.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Restoring the height brings a second layout report with the same 9.
		keyboard(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("[layout true 9, layout true 9]", calls.toString());
		// Without a field, the keyboard goes to an LJHiddenTextEdit, which takes focus.
		activity.showKeyboard();
		assertTrue(activity.getCurrentFocus() instanceof LJHiddenTextEdit);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		keyboard(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// While the keyboard shows, back only hides it and native is not asked.
		activity.onBackPressed();
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(calls.contains("back"));
	}

	@Test
	public void permissionsAndNotification() {
		// Without a rationale flag, the permission is requested directly.
		activity.checkShowPermissionRationale(Manifest.permission.RECORD_AUDIO, "Mic", "Needed");
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// When a rationale is due, a dialog is shown first and no request is made, so the last
		// request stays RECORD_AUDIO.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
		activity.checkShowPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, "Files", "Needed");
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the rationale, then idling, makes the request.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// Both calls use the channel id "rec". One channel exists, named from the first call, and
		// the second call's text is in the notification with id 0.
		activity.showNotification("rec", "Recording", "Saved", "a.wav", android.R.drawable.ic_dialog_info);
		activity.showNotification("rec", "Renamed", "Saved again", "b.wav", android.R.drawable.ic_dialog_info);
		ShadowNotificationManager manager = shadowOf(activity.getSystemService(NotificationManager.class));
		assertEquals(1, manager.getNotificationChannels().size());
		assertEquals("Recording", manager.getNotificationChannels().get(0).getName().toString());
		Notification notification = manager.getNotification(0);
		assertEquals("Saved again", notification.extras.getString(Notification.EXTRA_TITLE));
		// The content intent reopens LJNativeActivity.
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LJNativeActivity.class.getName(), reopen.getComponent().getClassName());
	}

	@Test
	public void adsReportTheirEvents() {
		// Requesting and then showing the interstitial yield "loaded", "opened" and "closed".
		activity.requestNewInterstitial("unit", "audio");
		idle();
		activity.showInterstitialAd();
		idle();
		// The error code is not logged, only the event.
		new LJNativeInterstitialAdListener().onAdFailedToLoad(3);
		new LJNativeInterstitialAdListener().onAdLeftApplication();
		// A banner listener built with 0 reports nothing, so only the 42 entries appear.
		for (long p : new long[] { 42, 0 }) {
			LJNativeAdListener banner = new LJNativeAdListener(p);
			banner.onAdLoaded();
			banner.onAdFailedToLoad(3);
			banner.onAdOpened();
			banner.onAdClosed();
			banner.onAdLeftApplication();
		}
		assertEquals("[loaded, opened, closed, failed, left, loaded 42, failed 42, opened 42, closed 42, left 42]", calls.toString());
	}

	@Test
	public void screenStaysOnAndWakeLockIsCounted() {
		// Display sleep is blocked through FLAG_KEEP_SCREEN_ON and allowed again by clearing it.
		activity.SetDisplaySleepDeny();
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.SetDisplaySleepAllow();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Stand-by denial is counted. After two denials, the first allow leaves the lock held at
		// count 1, and the second drops the count to 0 and releases it.
		activity.SetSuspendStandByDeny();
		activity.SetSuspendStandByDeny();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		activity.SetSuspendStandByAllow();
		assertTrue(lock.isHeld());
		activity.SetSuspendStandByAllow();
		assertFalse(lock.isHeld());
		// Denying again after the release acquires a new lock, and destroying the activity
		// releases that one too.
		activity.SetSuspendStandByDeny();
		activity.SetSuspendStandByDeny();
		PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(lock, second);
		controller.pause().stop().destroy();
		assertFalse(second.isHeld());
	}

	@Test
	public void rootLayoutPaintsPassesTouchesAndReportsSize() {
		LJAbsoluteLayout root = (LJAbsoluteLayout) root();
		// With 5 set, draw reaches native as "draw 5"; setting 0 turns on willNotDraw.
		root.setPaintBackground(5);
		root.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		root.setPaintBackground(0);
		assertTrue(root.willNotDraw());
		// Touch and mouse events go to handler 7 from here on.
		root.SetMouseHandler(7);
		Button child = new Button(activity);
		root.addView(child, new AbsoluteLayout.LayoutParams(100, 100, 0, 0));
		LJAbsoluteLayout inner = new LJAbsoluteLayout(activity);
		// SIZE_CHANGED_PTR 3 makes size changes of inner report 3, then the new width and height,
		// then the old ones. That gives "size 3 60 40 0 0" on the first layout and "size 3 80 40
		// 60 40" after the resize.
		inner.setTag(R.id.SIZE_CHANGED_PTR, 3L);
		root.addView(inner, new AbsoluteLayout.LayoutParams(60, 40, 0, 200));
		idle();
		// The root's own layout logs "layout false 0"; a true result from remove shows it
		// happened.
		assertTrue(calls.remove("layout false 0"));
		inner.setLayoutParams(new AbsoluteLayout.LayoutParams(80, 40, 0, 200));
		idle();
		calls.removeIf(c -> c.startsWith("layout"));
		// Both downs reach native as "touch 7 0", 0 being ACTION_DOWN: first with a false answer,
		// then with a true answer under capture.
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		root.SetCapture(true);
		bAnswer = true;
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 60));
		// A mouse-sourced scroll goes to nativeOnGenericMotionEvent as "mouse 7".
		MotionEvent mouse = touch(MotionEvent.ACTION_SCROLL, 5, 5);
		mouse.setSource(InputDevice.SOURCE_MOUSE);
		root.dispatchGenericMotionEvent(mouse);
		// With the handler cleared no touch entries follow, and the drag from y 300 to 200 reaches
		// gesture listener 8 as begin, scroll and end.
		root.SetMouseHandler(0);
		root.setGestureListener(new LJOnGestureListener(8));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 200, 200, 0));
		assertEquals("[draw 5, size 3 60 40 0 0, size 3 80 40 60 40, touch 7 0, touch 7 0, mouse 7, begin 8, scroll 8, end 8]", calls.toString());
	}

	@Test
	public void dialogClosesOnlyWhenNativeAgrees() {
		// 11 is the long that every dialog entry logs.
		LJDialog dialog = new LJDialog(activity, 0, 11);
		LinearLayout content = new LinearLayout(activity);
		View[] buttons = { new Button(activity), new Button(activity), new ImageView(activity) };
		for (int i = 0; i < 3; i++) {
			buttons[i].setId(i + 1);
			content.addView(buttons[i]);
		}
		dialog.setContentView(content);
		// Button 1 is OK, while 2 and the image view 3 both act as title back. The first click
		// pass therefore logs "ok 11" and then "title back 11" twice, and the false answer keeps
		// the dialog open.
		dialog.setDialogOkOnClickListener(1);
		dialog.setDialogBackOnClickListener(2, 3);
		dialog.show();
		for (View button : buttons)
			button.performClick();
		// Back logs down and up with code 4. Enter down goes to nativeOnEnterPressed, and its up
		// goes to the key-up path with 66. Shift logs nothing.
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_SHIFT_LEFT }) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Back reaches the dialog as Android's back callback
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Selecting item 4 logs "item 88 4" with the handler set here; a click in the popup logs
		// it again and dismisses the popup.
		dialog.addMenu(4, "Cut");
		dialog.setMenuHandler(88L);
		dialog.onMenuItemSelected(0, new RoboMenuItem(4));
		dialog.showMenu(activity, content);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0).performClick();
		assertFalse(popup.isShowing());
		// With a true answer, title back from the image view closes the dialog.
		bAnswer = true;
		buttons[2].performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[ok 11, title back 11, title back 11, key down 11 4, key up 11 4, enter 11, key up 11 66, back 11, item 88 4, item 88 4, title back 11]",
				calls.toString());
	}
}
