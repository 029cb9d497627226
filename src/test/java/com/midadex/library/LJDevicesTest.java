/*
 * Robolectric tests for the library's wrappers around audio devices, media playback, web views,
 * printing, USB permission broadcasts and MIDI devices. Shadows replace the wrappers' native
 * methods. Most append a text line to the static calls list, a few append the object they were
 * given so the test can compare by identity, and SWeb answers URL and file-chooser questions
 * itself. setUp launches the activity and only then clears calls, so launch-time reports are not
 * counted. device builds audio devices with a chosen role and channel masks by writing private
 * port fields, and the MIDI device shadow hands out the one shared PORT for port 0.
 */
package com.midadex.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** calls records the native calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LJDevicesTest.SWeb.class, LJDevicesTest.SPlayer.class, LJDevicesTest.SError.class, LJDevicesTest.SPrint.class,
	LJDevicesTest.SPdf.class, LJDevicesTest.SUsb.class, LJDevicesTest.SMidi.class, LJDevicesTest.SMidiDevice.class })
public class LJDevicesTest {
	// Static so the shadows can reach it; it holds strings and, for the PDF layout and MIDI
	// reports, the passed objects themselves.
	static final List<Object> calls = new ArrayList<Object>();
	// One port instance created without a constructor; assertSame checks that the opened listener
	// keeps exactly this object.
	static final MidiInputPort PORT = Shadow.newInstanceOf(MidiInputPort.class);

	@Implements(LJWebViewClient.class)
	public static class SWeb {
		/**
		 * Native accepts loading only for URLs ending in "native", so the client's override result
		 * can be tested both ways.
		 */
		@Implementation protected boolean nativeShouldOverrideUrlLoading(String s) { return s.endsWith("native"); }
		@Implementation protected void nativeOnPageFinished(long p) { calls.add("finished " + p); }
		@Implementation protected void nativeOnDownloadStart(long p, String s) { calls.add("download " + p + " " + s); }
		/**
		 * File the native chooser returns; the test sets it before each chooser call, null meaning
		 * nothing chosen.
		 */
		static Uri chosen;
		@Implementation protected Uri nativeOpenFileChooser() { return chosen; }
	}

	@Implements(LJMediaPlayerOnCompletionListener.class)
	public static class SPlayer {
		@Implementation protected void nativeOnCompletion(long p, MediaPlayer mp) { calls.add("completed " + p); }
	}

	@Implements(LJMediaPlayerOnErrorListener.class)
	public static class SError {
		/**
		 * Returns true only for what == 1, letting the test tell a handled error from an unhandled
		 * one.
		 */
		@Implementation protected boolean nativeOnError(long p, MediaPlayer mp, int w, int e) { calls.add("error " + p + " " + w + " " + e); return w == 1; }
	}

	@Implements(LJPrintDocumentAdapter.class)
	public static class SPrint {
		@Implementation protected void nativeOnPrintStart(long p) { calls.add("start " + p); }
		@Implementation protected void nativeOnPrintFinish(long p) { calls.add("finish " + p); }
		@Implementation protected void nativeOnPrintLayout(long p, PrintAttributes a, CancellationSignal c, PrintDocumentAdapter.LayoutResultCallback cb) { calls.add("layout " + p); }
		@Implementation protected void nativeOnPrintWrite(long p, PageRange[] r, ParcelFileDescriptor pfd, CancellationSignal c, PrintDocumentAdapter.WriteResultCallback cb) { calls.add("write " + p); }
	}

	@Implements(LJPDFDocumentAdapter.class)
	public static class SPdf {
		/**
		 * Records the CancellationSignal object itself, to show the adapter passes it through
		 * unchanged.
		 */
		@Implementation protected void nativeOnPrintLayout(CancellationSignal c, PrintDocumentAdapter.LayoutResultCallback cb) { calls.add(c); }
		@Implementation protected void nativeOnPrintWrite(long p, int n, PageRange[] r, ParcelFileDescriptor pfd, CancellationSignal c, PrintDocumentAdapter.WriteResultCallback cb) { calls.add("pdf " + p + " " + n); }
	}

	@Implements(LJUsbBroadcastReceiver.class)
	public static class SUsb extends ShadowBroadcastReceiver {
		/**
		 * Records the pointer and the boolean permission extra, false when the intent lacks it.
		 */
		@Implementation protected void nativeOnUsbBroadcastReceive(long p, Intent i) { calls.add("usb " + p + " " + i.getBooleanExtra("permission", false)); }
	}

	@Implements(LJMidiManagerDeviceCallback.class)
	public static class SMidi {
		/**
		 * Each report adds a marker and then the device info object, so the test can check both
		 * order and identity.
		 */
		@Implementation protected void nativeOnDeviceAdded(MidiDeviceInfo d) { calls.add("added"); calls.add(d); }
		@Implementation protected void nativeOnDeviceRemoved(MidiDeviceInfo d) { calls.add("removed"); calls.add(d); }
	}

	/** A MIDI device with one input port, number 0. */
	@Implements(MidiDevice.class)
	public static class SMidiDevice {
		@Implementation protected MidiInputPort openInputPort(int i) { return i == 0 ? PORT : null; }
		@Implementation protected void close() {}
	}

	LJNativeActivity main;

	@Before
	public void setUp() throws Exception {
		main = Start.launch().get();
		calls.clear();
	}

	// Builds an AudioDeviceInfo of the given type, then writes its private port fields by
	// reflection: the role, the channel masks (none when aiMasks is empty) and empty index masks.
	// The tests use role 1 for input devices and 2 for outputs; for role 1 the port type is also
	// converted to the internal input device type.
	static AudioDeviceInfo device(int iType, int iRole, int... aiMasks) {
		AudioDeviceInfo d = AudioDeviceInfoBuilder.newBuilder().setType(iType).build();
		Object port = ReflectionHelpers.getField(d, "mPort");
		ReflectionHelpers.setField(port, "mRole", iRole);
		ReflectionHelpers.setField(port, "mChannelMasks", aiMasks);
		ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
		if (iRole == 1)
			ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(iType));
		return d;
	}

	@Test
	public void audioManagerListsDevicesAndSetsTheClosestVolumeStep() {
		AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		AudioDeviceInfo speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, AudioFormat.CHANNEL_OUT_STEREO);
		// Two outputs are set but the wrapper counts one, so the telephony device is left out of
		// its output list.
		shadowOf(am).setOutputDevices(Arrays.asList(speaker, device(AudioDeviceInfo.TYPE_TELEPHONY, 2)));
		shadowOf(am).setInputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1),
			device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 1, AudioFormat.CHANNEL_IN_STEREO)));
		LJAudioManager m = new LJAudioManager(main);
		assertEquals(1, m.getDeviceOutputCount());
		assertEquals(2, m.getDeviceInputCount());
		assertTrue(m.getDeviceOutputName(0).endsWith("built-in speaker"));
		assertEquals(speaker.getId(), m.getDeviceId(0, false));
		assertEquals(2, m.getDeviceOutputChannelCount(0));
		// The mic with no channel mask counts as one channel, the headset with a stereo mask as
		// two.
		assertEquals(1, m.getDeviceInputChannelCount(0));
		assertEquals(2, m.getDeviceInputChannelCount(1));

		int iMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The dB level of step 3 on the speaker; passing it back to setStreamVolume must select
		// step 3.
		int iDb = (int) am.getStreamVolumeDb(AudioManager.STREAM_MUSIC, 3, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
		assertTrue(m.setStreamVolume(0, false, iDb));
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(m.setStreamVolume(0, false, 0)); // the top step is at 0 dB
		assertEquals(iMax, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// the voice call volume moves one step towards the sign of the level
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
		// Starting from step 2, level -40 brings the voice call to step 1.
		assertTrue(m.setStreamVolume(0, true, -40));
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void mediaPlayerCompletionAndErrorsReachNative() {
		MediaPlayer mp = new MediaPlayer();
		// Pointers 7 and 8 show which listener each report comes from.
		mp.setOnCompletionListener(new LJMediaPlayerOnCompletionListener(7));
		mp.setOnErrorListener(new LJMediaPlayerOnErrorListener(8));
		shadowOf(mp).invokeCompletionListener();
		// The shadow returns true for error 1, so native handles it; error 2 is not handled.
		shadowOf(mp).invokeErrorListener(1, 5);
		shadowOf(mp).invokeErrorListener(2, 6);
		// an error native did not handle ends in completion
		assertEquals(Arrays.asList("completed 7", "error 8 1 5", "error 8 2 6", "completed 7"), calls);
	}

	@Test
	public void webViewClientLetsNativeDecideAndReportsPagesDownloadsAndUploads() {
		WebView web = new WebView(main);
		LJWebViewClient client = new LJWebViewClient();
		web.setWebViewClient(client);
		// Page finished gets pointer 5 here and the download listener 6 below, yet the
		// page-finished report carries 6.
		client.setOnPageFinished(5);
		client.setBase64DownloadListener(web, 6);
		client.setUploadFileChooser(web);
		// The decision comes from the shadowed native method: true for the URL ending in native,
		// false for the other.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://a/native"));
		assertFalse(client.shouldOverrideUrlLoading(web, "https://a/web"));
		client.onPageFinished(web, "https://a/web");
		// A data: URL download is reported with its pointer and the URL.
		shadowOf(web).getDownloadListener().onDownloadStart("data:x", "", "", "text/plain", 1);
		assertEquals(Arrays.asList("finished 6", "download 6 data:x"), calls);
		Uri[][] answer = new Uri[1][];
		SWeb.chosen = Uri.parse("file:///sd/up.txt");
		// The chooser callback receives a one-element array with the chosen Uri; when native
		// returns null the callback gets null.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
		assertArrayEquals(new Uri[] { SWeb.chosen }, answer[0]);
		SWeb.chosen = null;
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null);
		assertNull(answer[0]);

		// Static helpers: one turns on password saving in the view's settings, the other clears
		// every cookie.
		LJWebViewClient.SetSavePassword(web, true);
		assertTrue(web.getSettings().getSavePassword());
		CookieManager.getInstance().setCookie("https://a", "k=v");
		LJWebViewClient.RemoveAllCookie();
		assertNull(CookieManager.getInstance().getCookie("https://a"));
	}

	@Test
	public void printAdaptersHandTheFrameworkCallsToNative() {
		// Nulls are enough because the shadows ignore every framework argument; the calls arrive
		// in the order made, each with pointer 11.
		LJPrintDocumentAdapter print = new LJPrintDocumentAdapter(main, 11);
		print.onStart();
		print.onLayout(null, null, null, null, null);
		print.onWrite(null, null, null, null);
		print.onFinish();
		assertEquals(Arrays.asList("start 11", "layout 11", "write 11", "finish 11"), calls);
		calls.clear();
		// Pointer 12 and 300 reach the native write as its two leading arguments.
		LJPDFDocumentAdapter pdf = new LJPDFDocumentAdapter(main, 12, 300);
		CancellationSignal signal = new CancellationSignal();
		pdf.onLayout(null, null, signal, null, null);
		pdf.onWrite(null, null, null, null);
		assertEquals(Arrays.asList(signal, "pdf 12 300"), calls);
	}

	@Test
	public void usbPermissionAndMidiDevicesReachNative() {
		LJUsbBroadcastReceiver usb = new LJUsbBroadcastReceiver(13);
		// The receiver is registered for the permission action, and the broadcast carries
		// permission true and is addressed to this package.
		main.registerReceiver(usb, new IntentFilter("com.android.example.USB_PERMISSION"), Context.RECEIVER_NOT_EXPORTED);
		main.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra("permission", true).setPackage(main.getPackageName()));
		LJMediaPickerTest.idle(0);
		assertEquals(Arrays.asList("usb 13 true"), calls);
		// An intent with another action, handed straight to onReceive, adds no entry, so only the
		// permission action is reported.
		usb.onReceive(main, new Intent("other"));
		LJMediaPickerTest.idle(0);
		assertEquals(1, calls.size());

		calls.clear();
		MidiDeviceInfo info = Shadow.newInstanceOf(MidiDeviceInfo.class);
		LJMidiManagerDeviceCallback callback = new LJMidiManagerDeviceCallback();
		callback.onDeviceAdded(info);
		callback.onDeviceRemoved(info);
		assertEquals(Arrays.asList("added", info, "removed", info), calls);
		// Port 0 opens to the shared PORT; the shadow device has no port 1, so that listener keeps
		// null.
		for (int i = 0; i < 2; i++) {
			LJMidiManagerOnDeviceOpenedListener opened = new LJMidiManagerOnDeviceOpenedListener(i);
			opened.onDeviceOpened(Shadow.newInstanceOf(MidiDevice.class));
			assertSame(i == 0 ? PORT : null, opened.midiInputPort);
		}
		// A null device must not throw; the test passes only if this call returns normally.
		new LJMidiManagerOnDeviceOpenedListener(0).onDeviceOpened(null);
	}
}
