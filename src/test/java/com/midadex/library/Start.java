package com.midadex.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as Android runs it: the manifest's launcher activity, then the activity it
 * starts. Run with `mvn -q test -Dtest=Start`; saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Names of the activities that ran, in order. */
	static final List<String> activitiesRun = new ArrayList<String>();

	/**
	 * Launches the manifest's launcher activity, lets it install and load its language module,
	 * and starts the activity it hands over to. Returns that activity's controller.
	 */
	static ActivityController<LJNativeActivity> launch() throws Exception {
		activitiesRun.clear();
		Context context = RuntimeEnvironment.getApplication();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume.
		Activity splash = Robolectric.buildActivity(launcher, launchIntent).setup().get();
		activitiesRun.add(splash.getClass().getSimpleName());
		// Runs what the splash posted to the main looper, such as the install reports from
		// SplitInstallManager, so the splash gets as far as starting its next activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The main activity is built from the splash's own intent, so it sees whatever the splash
		// put in it.
		ActivityController<LJNativeActivity> main = Robolectric.buildActivity(LJNativeActivity.class, next).setup();
		activitiesRun.add(main.get().getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, which a view that was never laid out
		// would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Activities that ran: " + String.join(" -> ", activitiesRun));
		System.out.println("Screen saved to target/start.png");
	}
}
