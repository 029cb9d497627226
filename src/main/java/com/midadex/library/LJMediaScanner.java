package com.midadex.library;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a media scan: a picker thread queues directory paths and the proxy feeds them to
 * MediaScannerConnection, while the handler polls the state on the UI thread.
 */
final class LJMediaScanner 
{
	//------------------------------------------------------------------
	static final class Constants
	{
    	private Constants() {}

    	// Interface (timeouts, intervals, etc.) for media scanner
    	static final long	tUiBlockTimeout = 30;
    	static final long	tMediaScannerUnresponsiveTimeout = 10000;
		static final long 	tActivityUpdateInterval = 80;
		static final long 	tDataUpdateInterval = 200;

    	// Storage area files
        static final File mainStorageFile = new File("/storage");
        static final File emulatedStorageFile = new File("/storage/emulated");
	}

	//------------------------------------------------------------------
	final class MyHandler extends Handler 
	{
		static final int UPDATE_ACTIVITY = 1;
		static final int START_SCANNER = 2;

		MyHandler()
		{
			super();
		}

		@Override
		public void handleMessage(Message message)
		{
			switch(message.what)
			{
			case UPDATE_ACTIVITY:
				{
					LJMediaScanner.this.Update();
				}
				break;
			case START_SCANNER:
				{
					LJMediaScanner.this.StartScanning();				
				}
				break;
			}
		}
	}
	
	private StorageDevices			storageDevices;
	private FilePickerThread		filePickerThread;
	private MediaScannerProxy		mediaScannerProxy;
	private MyHandler				handler;
	private LJMediaScannerActivity	activity;
	private boolean					bFinishActivity;

	boolean Create(LJMediaScannerActivity _activity)
	{
		// Construct storage devices object (with state initialization)
		bFinishActivity = false;
		storageDevices = new StorageDevices();

		// Collect storage devices
		GetStorageDevices().CollectStorageDevices();
		// Fails, leaving the other members null, if no drive exists or none is mounted; Start must
		// not be called then.
		if ((GetStorageDevices().GetDrives().length == 0) || (!GetStorageDevices().IsAnyStorageMounted()))
		{
			return false;
		}

		activity = _activity;
		ConcurrentLinkedQueue<FilePickerResult> queue = new ConcurrentLinkedQueue<FilePickerResult>();
		filePickerThread = new FilePickerThread(GetStorageDevices(), queue);
		handler = new MyHandler();
		mediaScannerProxy = new MediaScannerProxy(handler, queue);
		GetMediaScannerProxy().SetMediaScanner(new MediaScannerConnection(activity, GetMediaScannerProxy()));
		return true;
	}

    /**
     * Interrupting and then joining blocks the caller until the picker thread exits.
     */
    void Destroy()
    {
    	// Clear activity reference
    	activity = null;

		// Destroy the media scanner proxy (stop as part of destroying)
		if (GetMediaScannerProxy() != null)
		{
			GetMediaScannerProxy().Stop();
			mediaScannerProxy = null;
		}
	
		// Remove all pending handler messages
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (GetFilePickerThread() != null)
		{
			GetFilePickerThread().interrupt();
			// Wait for thread to exit
			try
			{
				GetFilePickerThread().join();
			}
			catch (InterruptedException pInterruptedException)
			{
			}
			filePickerThread = null;
		}
    }

    void Start()
    {
		// Start the thread that searches the file system and feeds dir. paths to scanner
    	GetFilePickerThread().start();

		// Notify the handler to start the media scanner after short delay (so that the connection can establish)
        handler.sendEmptyMessageDelayed(MyHandler.START_SCANNER, Constants.tDataUpdateInterval);

    	// Notify the handler to start the activity updates
    	handler.sendEmptyMessageDelayed(MyHandler.UPDATE_ACTIVITY, Constants.tActivityUpdateInterval);
    }

    // Returns storage devices object
    StorageDevices GetStorageDevices()
    {
    	return storageDevices;
    }

	// Returns file picker thread
    FilePickerThread GetFilePickerThread()
	{
		return filePickerThread;
	}

	// Returns media scanner proxy
	MediaScannerProxy GetMediaScannerProxy()
	{
		return mediaScannerProxy;
	}

	// Return true if the activity is to be exited
	boolean IsActivityToFinish()
	{
		return bFinishActivity;
	}

	// Update the main activity and execute required main activity actions
	private void Update()
	{
		// If the activity was reported as to be finished just return
		if (IsActivityToFinish())
		{
			return;
		}

		// Update the media scanner proxy state
		GetMediaScannerProxy().Update();

		// Refresh storage devices state data
		GetStorageDevices().UpdateMountedState();

		// Rescheduling only while work remains ends the polling loop; when done, the UI updates
		// once more and then everything is released.
		if (!IsFinished())
		{
			// Update the main activity
			activity.UpdateUI();

			// Continue updating the activity state
			handler.sendEmptyMessageDelayed(MyHandler.UPDATE_ACTIVITY, Constants.tActivityUpdateInterval);
		}
		else
		{
			// Signal finished state
			bFinishActivity = true;

			// Update the activity state and exit
			activity.UpdateUI();

			// Release the scanning resources
			Destroy();
		}
	}
	
	private void StartScanning()
	{
		if ((GetMediaScannerProxy() != null) && (!IsActivityToFinish()))
		{
        	GetMediaScannerProxy().ScanNextPath();
		}
	}

	// Check if the complete process is done (done scanning)
	@SuppressWarnings("RedundantIfStatement")
	private boolean IsFinished()
	{
		if (IsActivityToFinish())
		{
			// Finished when the activity signals it
			return true;
		}
		// The scan is done only when the scanner is waiting for data and the picker thread has
		// exited, so no more paths can arrive.
		if ((GetMediaScannerProxy().GetState() == MediaScannerProxy.State.WAIT_DATA) &&
			(GetFilePickerThread().getState() == Thread.State.TERMINATED))
		{
			// Finished if all dir. paths have been fed to the scanner
			return true;
		}
		if (!GetStorageDevices().IsAnyStorageMounted())
		{
			// Finished when media storage is ejected
			return true;
		}
		return false;
	}
}
