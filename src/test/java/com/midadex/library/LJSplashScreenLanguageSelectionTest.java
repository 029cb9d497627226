/*
 * Drives LJSplashScreenLanguageSelection through launches with a saved or device language and
 * checks which language module it requests, which native libraries it loads, what code it saves,
 * how its dialogs look and when it starts LJNativeActivity. Two shadows record the names passed to
 * SplitInstallHelper.loadLibrary and the locales passed to SplitInstallRequest.Builder.addLanguage
 * instead of acting on them. Each launch writes the saved code and builds the activity; the
 * install then proceeds only as the test runs the paused main looper, which lets the tests inspect
 * progress, failure alerts and the retry countdown step by step, or destroy the activity midway.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.midadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJSplashScreenLanguageSelectionTest.ShadowHelper.class, LJSplashScreenLanguageSelectionTest.ShadowRequestBuilder.class})
public class LJSplashScreenLanguageSelectionTest {

	// Static so the shadows and the tests share them; each launch clears both lists.
	static List<String> lstLibraries = new ArrayList<>();
	static List<Locale> lstLanguages = new ArrayList<>();

	@Implements(SplitInstallHelper.class)
	public static class ShadowHelper {
		@Implementation
		protected static void loadLibrary(Context context, String szName) {
			lstLibraries.add(szName);
		}
	}

	@Implements(SplitInstallRequest.Builder.class)
	public static class ShadowRequestBuilder {
		/**
		 * The real builder, returned so a chained request keeps building as normal.
		 */
		@RealObject SplitInstallRequest.Builder builder;

		@Implementation
		protected SplitInstallRequest.Builder addLanguage(Locale locale) {
			lstLanguages.add(locale);
			return builder;
		}
	}

	final Context app = RuntimeEnvironment.getApplication();
	final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	/** Launches the splash as the launcher does, with this saved code (null: none saved); the install waits for the looper. */
	ActivityController<LJSplashScreenLanguageSelection> launch(String szSavedCode) {
		lstLibraries.clear();
		lstLanguages.clear();
		app.getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE).edit().putString("LanguageCode", szSavedCode).commit();
		// The szFile extra is expected to reach the started LJNativeActivity unchanged.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("szFile", "a.wav");
		return Robolectric.buildActivity(LJSplashScreenLanguageSelection.class, intent).create().start().resume();
	}

	static int background(Dialog dialog) {
		// The progress bar's parent background tells the dark form, 0xFF303030, from the light
		// one, white.
		return ((ColorDrawable) ((View) dialog.findViewById(R.id.idFailInstallProgressBar).getParent()).getBackground()).getColor();
	}

	String savedCode() {
		return app.getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE).getString("LanguageCode", null);
	}

	@Test
	public void savedCodeInstallsItsModuleThenStartsNativeActivity() {
		LJSplashScreenLanguageSelection splash = launch("de").get();
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = progress.findViewById(R.id.idFailInstallProgressBar);
		assertEquals(0xFFFFFFFF, background(progress)); // manifest: languagePickerDarkTheme false

		// Running one task at a time records each distinct progress value as the install advances.
		List<Integer> lstProgress = new ArrayList<>(Arrays.asList(bar.getProgress()));
		while (!looper.isIdle()) {
			looper.runOneTask();
			if (bar.getProgress() != lstProgress.get(lstProgress.size() - 1))
				lstProgress.add(bar.getProgress());
		}
		// The install moves the bar in quarter steps before the dialog closes.
		assertEquals(Arrays.asList(0, 25, 50, 75, 100), lstProgress);
		assertFalse(progress.isShowing());
		// The library's load can't be confirmed here, so English is loaded and saved
		assertEquals(Arrays.asList("native-activity-de", "native-activity-en"), lstLibraries);
		assertEquals("en", savedCode());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LJNativeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertEquals("a.wav", next.getStringExtra("szFile"));
		// The started intent clears any activities above an existing LJNativeActivity and reuses
		// it when it is on top, and the splash finishes itself.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja")
	public void deviceLocaleJaInstallsModuleJpWithLanguageJa() {
		LJSplashScreenLanguageSelection splash = launch(null).get();
		looper.idle();
		// The request carries the ja locale even though the module suffix is jp.
		assertEquals(Arrays.asList(Locale.forLanguageTag("ja")), lstLanguages);
		assertEquals("native-activity-jp", lstLibraries.get(0));
		assertEquals(LJNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeRulesThemeAndUnregisteredListener() throws Exception {
		RuntimeEnvironment.setQualifiers("zh");
		// launch clears both lists, so each check sees only this launch's calls.
		launch(null);
		looper.idle();
		assertEquals(Arrays.asList(Locale.forLanguageTag("zh")), lstLanguages);
		assertEquals("native-activity-cn", lstLibraries.get(0));
		// A locale or a saved code not in arrLanguageCodes becomes en
		RuntimeEnvironment.setQualifiers("ru");
		launch(null);
		looper.idle();
		assertEquals("native-activity-en", lstLibraries.get(0));
		launch("xx");
		looper.idle();
		// Both entries come from the xx launch, since launch cleared the list first.
		assertEquals(Arrays.asList("native-activity-en", "native-activity-en"), lstLibraries);

		// languagePickerDarkTheme true gives the dark dialogs
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, LJSplashScreenLanguageSelection.class), PackageManager.GET_META_DATA);
		info.metaData.putBoolean("languagePickerDarkTheme", true);
		// Rewriting the activity's meta-data before the next launch switches the splash to its
		// dark dialogs.
		shadowOf(pm).addOrUpdateActivity(info);
		ActivityController<LJSplashScreenLanguageSelection> controller = launch("de");
		assertEquals(0xFF303030, background(ShadowDialog.getLatestDialog()));

		// Destroyed before the install ends: its state updates no longer reach the splash
		controller.pause().stop().destroy();
		looper.idle();
		// With the activity destroyed, the install finishing later loads no library.
		assertTrue(lstLibraries.isEmpty());
	}

	@Test
	public void secondFailureCountsDownThenInstallsEnglish() {
		SplitInstallManagerFactory.failNextInstall(SplitInstallErrorCode.NETWORK_ERROR);
		LJSplashScreenLanguageSelection splash = launch("de").get();
		Dialog progress = ShadowDialog.getLatestDialog();
		looper.idle();
		// A network failure closes the progress dialog and shows an alert with the connection
		// message.
		assertFalse(progress.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.L_SPLASHSCREEN_InstallationFailedInternetConnection), shadowOf(alert).getMessage().toString());
		// A window token shows the alert is attached to a window.
		assertNotNull(alert.getWindow().getAttributes().token);

		SplitInstallManagerFactory.failNextInstall(SplitInstallErrorCode.NETWORK_ERROR);
		// The neutral button retries, and this retry fails again.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		looper.idle();
		// After a retry no question is asked: a countdown dialog shows for 3 s
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
		Dialog countdown = ShadowDialog.getLatestDialog();
		assertEquals(LJFailInstallProgressDialog.class, countdown.getClass());
		// The countdown still shows at 2.9 s with nothing loaded; at 3 s it closes and English
		// installs.
		looper.idleFor(Duration.ofMillis(2900));
		assertTrue(countdown.isShowing());
		assertTrue(lstLibraries.isEmpty());
		looper.idleFor(Duration.ofMillis(100));
		assertFalse(countdown.isShowing());
		looper.idle();
		assertEquals("native-activity-en", lstLibraries.get(0));
		assertEquals(LJNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Left during the countdown: nothing more happens on the destroyed splash
		SplitInstallManagerFactory.failNextInstall(SplitInstallErrorCode.NETWORK_ERROR);
		ActivityController<LJSplashScreenLanguageSelection> controller = launch("de");
		looper.idle();
		SplitInstallManagerFactory.failNextInstall(SplitInstallErrorCode.NETWORK_ERROR);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		looper.idle();
		controller.pause().stop().destroy();
		// The splash was destroyed during the countdown, so its end loads no library.
		looper.idleFor(Duration.ofMillis(3000));
		assertTrue(lstLibraries.isEmpty());
	}

	@Test
	public void failureMessageFollowsTheErrorAndRetryOrEnglishStartsOnce() {
		// Storage errors get their own message; a code without one, here -2, gets the generic
		// message.
		int[] arrErrors = {SplitInstallErrorCode.INSUFFICIENT_STORAGE, -2};
		int[] arrMessages = {R.string.L_SPLASHSCREEN_InstallationFailedInsufficientStorage, R.string.L_SPLASHSCREEN_InstallationFailed};
		LJSplashScreenLanguageSelection splash = null;
		for (int i = 0; i < arrErrors.length; i++) {
			SplitInstallManagerFactory.failNextInstall(arrErrors[i]);
			splash = launch("de").get();
			looper.idle();
			assertEquals(app.getString(arrMessages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// The positive button on the last alert installs English.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		looper.idle();
		// Both entries come from the second launch, since the list was cleared at its start.
		assertEquals(Arrays.asList("native-activity-en", "native-activity-en"), lstLibraries);
		assertEquals(LJNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A Retry that succeeds starts LJNativeActivity once
		SplitInstallManagerFactory.failNextInstall(SplitInstallErrorCode.NETWORK_ERROR);
		splash = launch("de").get();
		looper.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		looper.idle();
		// After the retry succeeds, de is loaded and then English, as in the first test's
		// successful install.
		assertEquals(Arrays.asList("native-activity-de", "native-activity-en"), lstLibraries);
		assertEquals(LJNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second read finds no further started activity, so LJNativeActivity started exactly
		// once.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
