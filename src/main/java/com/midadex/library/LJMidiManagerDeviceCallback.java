/*
 * Forwards MidiManager device-added and device-removed notifications directly to native code,
 * passing the MidiDeviceInfo through unchanged.
 */
package com.midadex.library;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

public class LJMidiManagerDeviceCallback extends MidiManager.DeviceCallback
{
	@Override
	public void onDeviceAdded( MidiDeviceInfo deviceInfo )
	{
		nativeOnDeviceAdded( deviceInfo );
	}

	@Override
	public void onDeviceRemoved( MidiDeviceInfo deviceInfo )
	{
		nativeOnDeviceRemoved( deviceInfo );
	}

	public native void nativeOnDeviceAdded( MidiDeviceInfo deviceInfo );
	public native void nativeOnDeviceRemoved( MidiDeviceInfo deviceInfo );
}
