/*
 * Tests the custom gallery and audio pickers, which are started for a result from the main
 * activity and read a fake MediaStore provider registered under the "media" authority. Media.query
 * serves fixed rows, filtered by the kind in the URI path and, when selection arguments are given,
 * by bucket id. Rows can pause the loader thread so its walk interleaves with a main-thread read.
 * start sends the intent the native core would and builds the picker from it. Taps go through
 * dispatchTouchEvent, and idle lets gesture timeouts and background loading finish. returnResult
 * passes the finished picker's result back into main, so ShadowNative records what would reach
 * native.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJMediaPickerTest.ShadowNative.class)
public class LJMediaPickerTest {

	/** What reaches native from LJNativeActivity.onActivityResult. */
	@Implements(LJNativeActivity.class)
	public static class ShadowNative extends ShadowActivity {
		/**
		 * Static, so the test reads them after the shadowed call; setUp resets only data.
		 */
		static int iResult;
		static Intent data;

		@Implementation
		protected void nativeOnActivityResult(int requestCode, int resultCode, Intent _data) {
			iResult = resultCode;
			data = _data;
		}
	}

	/** The device's MediaStore: rows of { kind, _id, _data, bucket_id, bucket name }. */
	public static class Media extends ContentProvider {
		static final Object[][] ROWS = {
			{ "images", 1, "/sd/Beach/a.jpg", "b1", "Beach" },
			{ "images", 2, "/sd/Beach/b.jpg", "b1", "Beach" },
			{ "images", 3, "/sd/Alps/c.jpg", "b2", "Alps" },
			{ "video", 4, "/sd/Beach/d.mp4", "b1", "Beach" },
			{ "audio", 5, "/sd/Music/e.mp3", null, null },
			{ "audio", 6, "/sd/Music/f.mp3", null, null } };

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			MatrixCursor c = new Rows(proj);
			for (Object[] r : ROWS) {
				// Skips rows whose kind is not a segment of the URI path, and, when args are
				// given, rows whose bucket differs from args[0]. A query on an images URI with
				// {"b1"} gives ids 1 and 2.
				if (!uri.getPathSegments().contains(r[0]) || (args != null && !args[0].equals(r[3])))
					continue;
				Object[] row = new Object[proj.length];
				for (int i = 0; i < proj.length; i++)
					row[i] = proj[i].equals("_id") ? r[1] : proj[i].equals("_data") ? r[2] : proj[i].equals("bucket_id") ? r[3]
						: proj[i].equals("bucket_display_name") ? r[4] : Uri.parse((String) r[2]).getLastPathSegment();
				c.addRow(row);
			}
			return c;
		}

		/** The media scanner's call: records the path and answers the file's new URI. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle b = new Bundle();
			// The returned URI is numbered by how many paths have been recorded so far, so the
			// first scan answers ".../file/1".
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
			return b;
		}

		/**
		 * Collections.synchronizedList serialises adds that come from different threads.
		 */
		static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Once armed, the loader's next walk waits until the main thread reads a row, and moves on before that read. */
	static class Rows extends MatrixCursor {
		static final AtomicBoolean armed = new AtomicBoolean(), walking = new AtomicBoolean();
		/**
		 * All three latches start at count 0, so every wait returns at once until arm replaces
		 * them.
		 */
		static CountDownLatch in = new CountDownLatch(0), moved = in, read = in;
		Rows(String[] c) { super(c); }

		/**
		 * Must run before the picker starts, so that its first loader walk is the one that pauses.
		 */
		static void arm() {
			in = new CountDownLatch(1);
			moved = new CountDownLatch(1);
			read = new CountDownLatch(1);
			armed.set(true);
		}

		static void await(CountDownLatch l, long ms) {
			try { l.await(ms, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}

		static boolean loader(AtomicBoolean b) {
			// Only off the main thread, and getAndSet(false) makes each flag fire a single time.
			return !Looper.getMainLooper().isCurrentThread() && b.getAndSet(false);
		}

		@Override public int getColumnIndex(String s) {
			if (loader(armed)) {
				// The loader waits up to 2 s for a main-thread getInt, then marks its walk so the
				// next getString pauses.
				await(in, 2000);
				walking.set(true);
			}
			return super.getColumnIndex(s);
		}

		@Override public String getString(int i) {
			if (loader(walking)) {
				// This getString signals that the loader has moved, then waits up to 500 ms for
				// the main thread's read to finish.
				moved.countDown();
				await(read, 500);
			}
			return super.getString(i);
		}

		@Override public int getInt(int i) {
			// Only a main-thread getInt sets off the handshake: it releases the loader, waits for
			// it to move, reads, and then, in finally, releases the loader's read wait.
			if (!Looper.getMainLooper().isCurrentThread())
				return super.getInt(i);
			in.countDown();
			await(moved, 500);
			try { return super.getInt(i); } finally { read.countDown(); }
		}
	}

	LJNativeActivity main;
	Intent started;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		main = Start.launch().get();
		ShadowNative.data = null;
	}

	/** Starts the picker from the running program as the native core does; returns it set up. */
	<T extends Activity> T start(Class<T> cls, int iType) {
		// The extra sets the picker's media type; 9 is the request code that returnResult's
		// receiveResult pairs with.
		main.startActivityForResult(new Intent(main, cls).putExtra("com.midadex.library.LJCustomGallery.Type", iType), 9);
		started = shadowOf(main).getNextStartedActivity();
		T a = Robolectric.buildActivity(cls, started).setup().get();
		idle(0);
		return a;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// A real sleep lets the picker's background threads advance before the looper runs what
		// they posted.
		SystemClock.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** n taps in a row; then the gesture timeouts pass. */
	static void tap(View v, int n) {
		long t = SystemClock.uptimeMillis();
		// Events 50 ms apart with down and up alternating: n = 2 gives down at 0, up at 50, down
		// at 100 and up at 150, a double tap.
		for (int i = 0; i < 2 * n; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
		idle(1000);
	}

	static ViewGroup list(Activity a) {
		// Idles first so pending list updates land before the lookup.
		idle(0);
		return a.findViewById(R.id.galleryImageGrid);
	}

	/** Waits, in real time, until the loader thread's thumbnail has replaced the cell's placeholder. */
	static void awaitThumbnail(Activity a, int i) throws InterruptedException {
		// Gives up after 250 tries of 20 ms, about 5 s, without failing; the caller's assertions
		// decide.
		for (int n = 0; n < 250 && shadowOf(((ImageView) ((ViewGroup) list(a).getChildAt(i)).getChildAt(0)).getDrawable()).getCreatedFromResId() == R.drawable.gallery_placeholder; n++)
			Thread.sleep(20);
	}

	static String text(ViewGroup g, int i, int iChild) {
		return ((TextView) ((ViewGroup) g.getChildAt(i)).getChildAt(iChild)).getText().toString();
	}

	/** Hands the finished picker's result back to the program, as Android does. */
	void returnResult(Activity a) {
		assertTrue(a.isFinishing());
		shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void galleryBucketsOpenSelectPreviewAndReturnPaths() throws Exception {
		LJCustomGallery g = start(LJCustomGallery.class, 3);
		ViewGroup grid = list(g);
		// Type 3 lists buckets of images and video, Alps before Beach; Beach counts a.jpg, b.jpg
		// and d.mp4.
		assertEquals("Alps (1)", text(grid, 0, 2));
		assertEquals("Beach (3)", text(grid, 1, 2));

		// Tapping a bucket's image opens it, replacing the grid with its three files.
		tap(((ViewGroup) grid.getChildAt(1)).getChildAt(0), 1);
		grid = list(g);
		assertEquals(3, grid.getChildCount());
		assertEquals("b.jpg", text(grid, 1, 2));
		assertEquals("d.mp4", text(grid, 2, 2));
		awaitThumbnail(g, 2);
		grid = list(g);
		tap(((ViewGroup) grid.getChildAt(1)).getChildAt(0), 1);
		// One tap on a file's image checks its box.
		assertTrue(((CheckBox) ((ViewGroup) grid.getChildAt(1)).getChildAt(1)).isChecked());
		tap(((ViewGroup) grid.getChildAt(2)).getChildAt(0), 2);
		Intent preview = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		// A double tap on the video previews it through its content URI (id 4) with a video type.
		assertEquals("content://media/external/video/media/4", preview.getDataString());
		assertEquals("video/*", preview.getType());

		g.findViewById(R.id.gallerySelectBtn).performClick();
		returnResult(g);
		assertEquals(Activity.RESULT_OK, ShadowNative.iResult);
		// Only the checked file returns, as its content URI followed by "|".
		assertEquals("content://media/external/images/media/2|", ShadowNative.data.getStringExtra("paths"));
	}

	@Test
	public void galleryTypeWarningWholeBucketRescanAndCancel() throws Exception {
		// Armed before the start, so this picker's first loading walk interleaves with a
		// main-thread read; the bucket count below must still be right.
		Rows.arm();
		LJCustomGallery g = start(LJCustomGallery.class, 1);
		ViewGroup grid = list(g);
		// Type 1 lists only images, so Beach counts 2.
		assertEquals("Beach (2)", text(grid, 1, 2));
		g.findViewById(R.id.gallerySelectBtn).performClick();
		assertEquals(g.getString(R.string.L_LJCUSTOMGALLERYWarning), ShadowToast.getTextOfLatestToast());
		// Selecting with nothing checked shows the warning and keeps the picker open.
		assertFalse(g.isFinishing());
		((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
		g.findViewById(R.id.gallerySelectBtn).performClick();
		returnResult(g);
		// Clicking a bucket's check box returns every file in it, here images 1 and 2.
		assertEquals("content://media/external/images/media/1|content://media/external/images/media/2|", ShadowNative.data.getStringExtra("paths"));

		LJMediaScannerTest.put(Environment.DIRECTORY_MOVIES, "e.mp4");
		g = start(LJCustomGallery.class, 3);
		// After the put, the type-3 grid has a third cell, which this tap opens.
		tap(((ViewGroup) list(g).getChildAt(2)).getChildAt(0), 1);
		tap(((ViewGroup) list(g).getChildAt(0)).getChildAt(0), 2);
		assertEquals("video/*", shadowOf(g).getNextStartedActivity().getType());
		g.findViewById(R.id.galleryRescanBtn).performClick();
		// The rescan button starts LJMediaScannerActivity.
		assertEquals(LJMediaScannerActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		g.findViewById(R.id.galleryCancelBtn).performClick();
		returnResult(g);
		// Cancel finishes with RESULT_CANCELED, and that result reaches the native shadow.
		assertEquals(Activity.RESULT_CANCELED, ShadowNative.iResult);
	}

	@Test
	public void audioRowTapOpensItsBucketAndCheckedItemsReturn() {
		LJCustomAudio a = start(LJCustomAudio.class, 0);
		ViewGroup l = list(a);
		// Type 0 lists audio rows with the file name in child 1, so f.mp3 is in row 1.
		assertEquals("f.mp3", text(l, 1, 1));
		a.findViewById(R.id.gallerySelectBtn).performClick();
		assertEquals(a.getString(R.string.L_LJCUSTOMGALLERYWarning), ShadowToast.getTextOfLatestToast());

		tap(((ViewGroup) l.getChildAt(1)).getChildAt(1), 1);
		l = list(a);
		// Tapping a row's name opens its bucket, which here holds one row.
		assertEquals(1, l.getChildCount());
		((ViewGroup) l.getChildAt(0)).getChildAt(0).performClick();
		a.findViewById(R.id.gallerySelectBtn).performClick();
		returnResult(a);
		assertEquals(Activity.RESULT_OK, ShadowNative.iResult);
		// The click on the row's first child marks it, so f.mp3 returns as audio id 6.
		assertEquals("content://media/external/audio/media/6|", ShadowNative.data.getStringExtra("paths"));
	}
}
