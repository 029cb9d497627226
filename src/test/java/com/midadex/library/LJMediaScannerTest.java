/*
 * Robolectric tests that run the media scanner activity as started from the native activity, and
 * check which files it scans, what it shows and which result it hands back. Shadows replace the
 * native side and MediaScannerConnection. A content provider registered under "media" collects the
 * paths that the tests read from LJMediaPickerTest.Media.scanned. A test starts the scanner
 * through start, waits for its closing dialog, then close clicks that dialog and passes the result
 * code back to main. setUp runs before each test: it mounts storage, empties the scanned list and
 * launches main.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * LJMediaPickerTest.ShadowNative takes the native calls, and its iResult is what close reads once
 * a result has been delivered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJMediaPickerTest.ShadowNative.class, LJMediaScannerTest.ShadowScanner.class})
public class LJMediaScannerTest {
	/**
	 * A scan's completion arrives on the scanner's thread before scanFile returns to the main thread;
	 * a scan asked for on the scanner's thread starts once the main thread's message has ended.
	 */
	@Implements(MediaScannerConnection.class)
	public static class ShadowScanner {
		/**
		 * The shadowed connection; its real scanFile is reached through the Scanner reflector.
		 */
		@RealObject MediaScannerConnection real;

		@Implementation
		protected void scanFile(String szPath, String szMimeType) throws Exception {
			// Off the main thread the call is reposted to the main looper as a fresh call, so it
			// comes through this shadow again and takes the branch below.
			if (!Looper.getMainLooper().isCurrentThread()) {
				new Handler(Looper.getMainLooper()).post(() -> real.scanFile(szPath, szMimeType));
				return;
			}
			// The @Direct reflector call runs Android's own scanFile; calling real.scanFile here
			// would land back in this shadow.
			reflector(Scanner.class, real).scanFile(szPath, szMimeType);
			// The empty task is queued on BackgroundThread's executor behind whatever the scan put
			// there, and get blocks until the executor reaches it.
			FutureTask<Void> done = new FutureTask<Void>(() -> null);
			BackgroundThread.getExecutor().execute(done);
			done.get();
		}
	}

	// Reflector view of MediaScannerConnection, used by the shadow to call past itself.
	@ForType(MediaScannerConnection.class)
	interface Scanner {
		@Direct void scanFile(String szPath, String szMimeType);
	}

	// Launched in setUp and used to start the scanner for a result.
	LJNativeActivity main;
	// The intent main sent last, which close needs to match the result to its request.
	Intent started;

	@Before
	public void setUp() throws Exception {
		// Storage state is set both globally and for the external storage directory, the two ways
		// Environment can be asked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(LJMediaPickerTest.Media.class, "media");
		// scanned is static, so without this one test's paths would show up in the next.
		LJMediaPickerTest.Media.scanned.clear();
		main = Start.launch().get();
	}

	// Makes an empty file under the public folder, creating parent folders such as "sub" first,
	// and returns its canonical path, the form compared with the scanned list; createNewFile
	// leaves an existing file as it is.
	static String put(String szDir, String szName) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(szDir), szName);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f.getCanonicalPath();
	}

	// Request code 5; setup takes the built activity through create, start and resume, so it
	// begins work at once.
	LJMediaScannerActivity start() {
		main.startActivityForResult(new Intent(main, LJMediaScannerActivity.class), 5);
		started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LJMediaScannerActivity.class, started).setup().get();
	}

	static AlertDialog waitForDialog() {
		// Polls at most 200 rounds of LJMediaPickerTest.idle(100) and returns null if no dialog
		// has appeared by then.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			LJMediaPickerTest.idle(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// The id must name a TextView in a, or the cast fails.
	static String text(Activity a, int iId) {
		return ((TextView) a.findViewById(iId)).getText().toString();
	}

	/** Closes the dialog and hands the scanner's result back to the program. */
	int close(AlertDialog d, Activity a) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the click run before the finishing check.
		LJMediaPickerTest.idle(0);
		assertTrue(a.isFinishing());
		// Robolectric does not route results back on its own, so the scanner's result code is
		// handed to main explicitly, with null data.
		shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), null);
		return LJMediaPickerTest.ShadowNative.iResult;
	}

	@Test
	public void scansMediaFoldersOfTheDriveAndFinishes() throws Exception {
		String a = put(Environment.DIRECTORY_PICTURES, "a.jpg");
		String b = put(Environment.DIRECTORY_DCIM, "sub/b.jpg");
		// The dot-named file, the folder holding .nomedia and the file in Music (not among the
		// listed folders) must all be skipped, which leaves a and b as the only scanned paths.
		put(Environment.DIRECTORY_PICTURES, ".hidden.jpg");
		put(Environment.DIRECTORY_MOVIES, "no/.nomedia");
		put(Environment.DIRECTORY_MOVIES, "no/c.mp4");
		put(Environment.DIRECTORY_MUSIC, "d.mp3");
		LJMediaScannerActivity s = start();
		assertEquals("Scanning folders: Podcasts, Pictures, Movies, Download, DCIM, Documents on all available storage drives.",
			text(s, R.id.mediascannerDescriptionText));

		AlertDialog d = waitForDialog();
		List<String> lstScanned = new ArrayList<String>(LJMediaPickerTest.Media.scanned);
		Collections.sort(lstScanned);
		assertEquals(Arrays.asList(b, a), lstScanned); // sorted: DCIM before Pictures
		// Processed over found: both files are done.
		assertEquals("2/2", text(s, R.id.mediascannerProcessedText));
		assertEquals("Finished.", text(s, R.id.mediascannerStatusText));
		assertEquals("MediaScanner has finished. 2 files scanned successfully.", shadowOf(d).getMessage().toString());
		// A scan that ran to the end returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, close(d, s));
	}

	@Test
	public void unmountedDriveIsNamedCloseEndsAndNoStorageCancels() throws Exception {
		LJMediaScannerActivity s = start();
		// a second drive, mounted at the start, that goes away during the scan
		File second = Files.createTempDirectory("drive").toFile();
		ShadowEnvironment.setExternalStorageState(second, Environment.MEDIA_MOUNTED);
		// The scanner's drive list lives in its private model field. Here it is replaced with the
		// first real drive plus the temporary one, which is then marked unmounted.
		StorageDevices devices = ((LJMediaScanner) ReflectionHelpers.getField(s, "model")).GetStorageDevices();
		StorageMedia drive = new StorageMedia(second, false);
		ReflectionHelpers.setField(devices, "devices", new StorageMedia[] { devices.GetDrives()[0], drive });
		ShadowEnvironment.setExternalStorageState(second, Environment.MEDIA_UNMOUNTED);
		// The toast names the lost drive by the mount point that StorageMedia reports.
		LJMediaPickerTest.idle(100);
		assertEquals("Storage became unmounted at " + drive.GetMountPointPath() + ". Scanning results may be incomplete.",
			ShadowToast.getTextOfLatestToast());
		// Closing by the button, before any dialog, still yields RESULT_OK.
		s.findViewById(R.id.mediascannerCloseBtn).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// With the primary drive removed there is nothing to scan, so the error dialog exists as
		// soon as the activity starts and no waiting is needed.
		ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_REMOVED);
		s = start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("MediaScanner cannot be started. No accessible storage found.", shadowOf(d).getMessage().toString());
		// A scan that cannot start returns RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, close(d, s));
	}
}
