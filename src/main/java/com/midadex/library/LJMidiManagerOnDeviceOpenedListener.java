package com.midadex.library;

import android.media.midi.MidiDevice;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.util.Log;

import java.io.IOException;

/**
 * Opens the given input port once the MIDI device opens; midiInputPort stays null if the device or
 * port could not be opened, and a device whose port could not be opened is closed.
 */
class LJMidiManagerOnDeviceOpenedListener implements MidiManager.OnDeviceOpenedListener
{
	public MidiInputPort midiInputPort;

	private int iInputPort;


	LJMidiManagerOnDeviceOpenedListener( int _iInputPort )
	{
		iInputPort = _iInputPort;
	}

	@Override
	public void onDeviceOpened( MidiDevice device )
	{
		if ( device == null ) {
			Log.d( "NCH", "MIDI Device is null." );
		}
		else
		{
			// openInputPort can return null, for example when the port index is out of range or
			// already in use.
			midiInputPort = device.openInputPort( iInputPort );
			if ( midiInputPort == null ) {
				Log.d( "NCH", "Cannot open MIDI device on port " + iInputPort );
				// Nothing else holds the device, so it is closed here.
				try {
					device.close();
				} catch ( IOException e ) {
				}
			}
		}
	}
}
