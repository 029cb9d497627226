/*
 * Tests the helpers that move content between this app and others, using a test provider
 * registered under "docs". LJScanMediaFile should report a scanned file's uri to native code,
 * which ShadowScan records. LJContentGetter asks for content and turns incoming uris into local
 * paths, filtered by MIME type. LJIntent shares, mails and views app files through the app's
 * FileProvider uris. Each test starts the activity after the provider is registered.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.internal.os.BackgroundThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJContentShareTest.ShadowScan.class)
public class LJContentShareTest {

	@Implements(LJScanMediaFile.class)
	public static class ShadowScan {
		/**
		 * Each native completion is recorded as "<native object> <uri>".
		 */
		static final List<Object> calls = new ArrayList<Object>();

		@Implementation
		protected void nativeOnCompleted(long lNativeObject, Uri uri) {
			calls.add(lNativeObject + " " + uri);
		}
	}

	/** Another app's documents: "song" is audio, anything else an image; each but "gone" holds "abc". */
	public static class Docs extends LJMediaPickerTest.Media {
		@Override
		public Cursor query(Uri uri, String[] proj, String s, String[] a, String o) {
			// The cursor has whatever columns were asked for. Its single row names the document
			// "../<last segment>.x", which lets the tests see how the copy's file name is formed.
			MatrixCursor c = new MatrixCursor(proj);
			if (!uri.getLastPathSegment().equals("gone"))
				c.addRow(new Object[] { "../" + uri.getLastPathSegment() + ".x" });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Each open writes a new temporary file holding "abc", so every copy can be
				// checked by its content.
				File f = File.createTempFile("doc", null);
				Files.write(f.toPath(), "abc".getBytes());
				return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				return null;
			}
		}

		@Override public String getType(Uri uri) { return uri.getLastPathSegment().equals("song") ? "audio/mpeg" : "image/png"; }
	}

	LJNativeActivity main;
	static final Uri SONG = Uri.parse("content://docs/song");
	static final Uri PIC = Uri.parse("content://docs/pic");

	@Before
	public void setUp() throws Exception {
		// The provider is registered before launch so the activity can resolve "docs" uris.
		Robolectric.setupContentProvider(Docs.class, "docs");
		main = Start.launch().get();
	}

	@Test
	public void scanMediaFileHandsTheUriToNativeOnce() throws Exception {
		// The scans go to the media provider, and the uri they report comes from it.
		Robolectric.setupContentProvider(LJMediaPickerTest.Media.class, "media");
		LJMediaPickerTest.Media.scanned.clear();
		new LJScanMediaFile(main, "/sd/a.mp3", 42);
		// The scan made with native object 0 leaves no record, so only 42 appears below.
		new LJScanMediaFile(main, "/sd/b.mp3", 0);
		// both scans run in turn on the background thread
		CountDownLatch done = new CountDownLatch(1);
		// A countdown queued behind the two scans on the same executor runs after both of them, so
		// waiting for it means the scans are done.
		BackgroundThread.getExecutor().execute(done::countDown);
		done.await(60, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("42 content://media/external/file/1"), ShadowScan.calls);
	}

	@Test
	public void contentRequestOpensChooserAndResultResolvesToCopiedFile() throws Exception {
		// ContentRequest starts a chooser that wraps an ACTION_GET_CONTENT intent carrying the
		// given type.
		assertTrue(LJContentGetter.ContentRequest(main, "Pick", "audio/*", 3));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("audio/*", get.getType());

		LJContentGetter getter = new LJContentGetter();
		// The accepted types are given as a prefix: "audio/" matches the song's "audio/mpeg".
		getter.Init(main, "audio/");
		// SetResultData returns the number of uris taken from the picker's result.
		assertEquals(1, getter.SetResultData(new Intent().setData(SONG)));
		// The document's name "../song.x" gives the copy "song.x" in the external Download folder,
		// without the leading "../".
		File copy = new File(main.getExternalFilesDir("Download"), "song.x");
		assertEquals(copy.getAbsolutePath(), getter.GetResolved(0));
		assertEquals("abc", new String(Files.readAllBytes(copy.toPath())));
		// With no activity, ContentRequest returns false.
		assertFalse(LJContentGetter.ContentRequest(null, "Pick", "audio/*", 3));
	}

	@Test
	public void resolvingFiltersByMimeTypeAndSharedContentIsCollected() {
		LJContentGetter getter = new LJContentGetter();
		// "|" separates the accepted types: anything beginning "audio/", or exactly "image/png".
		getter.Init(main, "audio/|image/png");
		getter.Receive(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PIC));
		assertEquals(1, getter.GetCount());
		ClipData clip = ClipData.newRawUri(null, SONG);
		clip.addItem(new ClipData.Item(PIC));
		Intent picked = new Intent();
		picked.setClipData(clip);
		// The two clip items replace the shared picture taken in before, giving a count of 2.
		assertEquals(2, getter.SetResultData(picked));
		assertTrue(getter.GetResolved(1).endsWith("pic.x"));
		getter.Receive(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs/gone")));
		// "gone" has no row in its cursor, so its entry resolves to null.
		assertNull(getter.GetResolved(0));
		// Of the four streams, the null one is dropped. The count of 3 keeps the .txt file, yet
		// only the song and a.mp3 resolve, and a file uri resolves to its own path.
		getter.Receive(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
			.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(SONG, null, Uri.parse("file:///sd/a.mp3"), Uri.parse("file:///sd/a.txt")))));
		assertEquals(3, getter.GetCount());
		assertTrue(getter.GetResolved(0).endsWith("song.x"));
		assertEquals("/sd/a.mp3", getter.GetResolved(1));
		assertNull(getter.GetResolved(2));
		getter.Init(main, "audio/");
		// After Init with "audio/" alone, a shared image/png is not taken.
		getter.Receive(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PIC));
		assertEquals(0, getter.GetCount());
		getter.Receive(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, PIC));
		// The intent claims audio/mpeg but the provider reports image/png for PIC, and that entry
		// resolves to null.
		assertNull(getter.GetResolved(0));
		getter.Receive(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, SONG)
			.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		// An intent carrying FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is not collected.
		assertEquals(0, getter.GetCount());
	}

	@Test
	public void shareEmailAndViewSendFileProviderUris() throws Exception {
		String szPath = new File(main.getFilesDir(), "a.wav").getPath();
		// The expected uri uses the authority of the package name plus ".fileprovider" and the
		// "files" path for getFilesDir().
		Uri uri = Uri.parse("content://" + main.getPackageName() + ".fileprovider/files/a.wav");
		assertTrue(LJIntent.ContentShare(main, "", 1, "Share", szPath, "audio/wav"));
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		String[] emails = { "a@b.c" };
		for (String szType : new String[] { "message/rfc822", "audio/wav" }) {
			assertTrue(LJIntent.ContentShare(main, "", 1, "Share", new String[] { szPath }, szType, emails, "S", "B"));
			send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Arrays.asList(uri), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
			// Both types send the file as a stream list, and only the message/rfc822 share carries
			// the subject.
			assertEquals(szType.startsWith("message") ? "S" : null, send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
		assertTrue(LJIntent.ShareContentViaEmail(main, "", 1, "Mail", new String[] { szPath }, "audio/wav", emails, "S", "B"));
		send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mailto: selector limits the targets to apps that handle mail, while the stream and
		// address stay on the main intent.
		assertEquals("mailto:", send.getSelector().getDataString());
		assertEquals(emails[0], send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(LJIntent.ViewContent(main, szPath, "audio/wav", 2));
		// ViewContent puts the provider uri in the intent's data rather than in an extra.
		assertEquals(uri, shadowOf(main).getNextStartedActivity().getData());

		// paths outside the provider's folders, or none at all, give false
		assertFalse(LJIntent.ContentShare(main, "", 1, "Share", "/nowhere/a.wav", "audio/wav"));
		assertFalse(LJIntent.ShareContentViaEmail(main, "", 1, "Mail", null, "audio/wav", emails, "S", "B"));
		assertFalse(LJIntent.ViewContent(main, "/nowhere/a.wav", "audio/wav", 2));
	}
}
