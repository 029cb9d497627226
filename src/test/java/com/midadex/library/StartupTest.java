/*
 * Checks that launching the app's launcher activity ends in a shown LJNativeActivity whose native
 * creation ran exactly once. It also checks that the splash stored the code "en" under
 * LanguageCode in the LanguageSettings preferences. The shadow counts nativeOnCreate calls in
 * place of running the native method.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupTest.ShadowCreatedActivity.class)
public class StartupTest {

	@Implements(LJNativeActivity.class)
	public static class ShadowCreatedActivity extends ShadowActivity {
		static int iCreated;

		@Implementation
		protected void nativeOnCreate() {
			iCreated++;
		}
	}

	@Test
	public void launcherEndsInStartedNativeActivity() throws Exception {
		// Reset before launching so the count covers this launch only.
		ShadowCreatedActivity.iCreated = 0;
		LJNativeActivity activity = Start.launch().get();

		assertEquals(1, ShadowCreatedActivity.iCreated);
		assertTrue(activity.getWindow().getDecorView().isShown());
		// The splash saved the language whose library it loaded
		String szCode = RuntimeEnvironment.getApplication().getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE).getString("LanguageCode", "");
		assertEquals("en", szCode);
	}
}
