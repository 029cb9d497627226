/*
 * Scans each storage drive on a background thread for files under a fixed set of public media
 * folders and hands their absolute paths to a shared queue in batches, one storage per batch.
 * run() walks the drives in order, seeds a FIFO queue with each drive's base folders and drains it
 * breadth first, adding subfolders as they are met and passing files to the inner proxy. The proxy
 * fills one batch at a time and queues it when its timer expires, when the drive changes or when a
 * drive is finished. Interruption ends the scan quietly, an unmounted drive is skipped, and any
 * other exception stops the scan and clears the run-normally flag.
 */
package com.midadex.library;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class FilePickerThread extends Thread
{
	static private final String NOMEDIA_FILENAME = ".nomedia";
	
	private final StorageDevices storageDevices;
	private final FilePickerResultProxy resultProxy;
	/**
	 * Starts true and is cleared only when run() ends on an unexpected exception; it is atomic so
	 * another thread can read it through IsRunNormally().
	 */
	private final AtomicBoolean abRunNormally;

	FilePickerThread( StorageDevices _storageDevices, ConcurrentLinkedQueue <FilePickerResult> resultQueue )
	{
		storageDevices = _storageDevices;
		abRunNormally = new AtomicBoolean( true );
		resultProxy = new FilePickerResultProxy( resultQueue );
	}

	/**
	 * Counts every path put so far across all drives, including paths still waiting in the
	 * unflushed batch, and can be read from another thread.
	 */
	int GetPickedFilesCount()
	{
		return resultProxy.GetFileCount();
	}

	boolean IsRunNormally()
	{
		return abRunNormally.get();
	}

	/**
	 * Five folder types on every version, plus Documents from API 19 (KitKat) on, hence the
	 * capacity of six; this order is the order in which each drive's scan starts.
	 */
	static ArrayList <String> GetBaseDirectoryTypes()
	{
		ArrayList <String> directoryTypes = new ArrayList <String> ( 6 );
		directoryTypes.add( Environment.DIRECTORY_PODCASTS  );
		directoryTypes.add( Environment.DIRECTORY_PICTURES  );
		directoryTypes.add( Environment.DIRECTORY_MOVIES    );
		directoryTypes.add( Environment.DIRECTORY_DOWNLOADS );
		directoryTypes.add( Environment.DIRECTORY_DCIM      );
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			directoryTypes.add( Environment.DIRECTORY_DOCUMENTS );

		return directoryTypes;
	}

	/**
	 * Drive being scanned, set before its traversal so the directory and file steps can recheck
	 * its mount state when a listing or a type test fails.
	 */
	private StorageMedia currentStorage;

	@Override
	public void run()
	{
		SystemClock.elapsedRealtime();
		try
		{
			ThrowIfInterrupted();
			for ( final StorageMedia storage : storageDevices.GetDrives() )
				try
				{
					// An unmounted drive throws before anything is queued for it, and the inner
					// catch moves on to the next drive.
					ThrowIfStorageUnmounted( storage );
					currentStorage = storage;
					// Setting the storage flushes the batch gathered for the previous drive before
					// any path of the new drive is added.
					resultProxy.SetStorage(currentStorage);

					Queue <File> directoriesQueue = CollectBaseDirectories( storage );

					ThrowIfInterrupted();

					while ( !directoriesQueue.isEmpty() )
					{
						TraverseNextDirectory( directoriesQueue );
						ThrowIfInterrupted();
						// Checked after each directory as well as after each put, so a long scan
						// delivers partial results as it goes.
						resultProxy.FlushTimed();
					}

					ThrowIfInterrupted();
					// Queues whatever is left in the batch for this drive.
					resultProxy.Flush();
				}
				catch ( MediaNotMountedException e )
				{
					// continue to other devices
				}
		}
		catch ( InterruptedException e )
		{
			// thread was interrupted normally
		}
		catch ( Exception e )
		{
			// Marks the abnormal end but still flushes, so paths already gathered reach the queue.
			Log.d( "NCH", LJDebug.GetMethodName() + " Unexpected exception. Thread will be terminated. ", e );
			abRunNormally.set( false );
			resultProxy.Flush();
		}
	}

	static private Queue <File> CollectBaseDirectories( final StorageMedia storage ) // e.g. what to scan: "Movies", "Pictures", ...
	{
		Queue <File> dirs = new LinkedList <File> ();
		for ( String dirType: GetBaseDirectoryTypes() )
			dirs.add( GetStorageDirectory( storage, dirType ) );
		return dirs;
	}

	/**
	 * Primary storage uses the platform's public folder for the type; other drives join the type
	 * name to their mount point, so mount /mnt/x and type Movies give /mnt/x/Movies.
	 */
	static private File GetStorageDirectory( final StorageMedia storage, final String type ) // E.g. ( E:\Movies ) ( F:\Movies )
	{
		final File f;
		if ( storage.IsPrimary() )
			f = Environment.getExternalStoragePublicDirectory( type ).getAbsoluteFile();
		else
		{
			f = new File( storage.GetMountPointPath(), type );
		}
		return f;
	}

	private void TraverseNextDirectory( final Queue <File> directoriesQueue ) throws MediaNotMountedException, InterruptedException
	{
		final File currentDir = directoriesQueue.poll();
		// listFiles returns null both when reading is denied and when the drive is gone; the mount
		// check in the else branch tells these apart, so a denied folder is just skipped.
		File[] filesToProcess = currentDir.listFiles();
		if ( filesToProcess != null )
		{
			// directories containing a .nomedia file are skipped
			if ( !IsContainNomedia( filesToProcess ) )
			{
				for ( File f : filesToProcess )
				{
					ThrowIfInterrupted();
					ProcessFile( f, directoriesQueue );
				}
			}
		}
		else
		{
			// case 1: access denied
			// case 2: storage is unmounted
			ThrowIfStorageUnmounted( currentStorage );
		}
	}

	/**
	 * Hidden entries are skipped whole, so a hidden folder is never queued; an entry that is
	 * neither file nor directory triggers a mount check and is skipped if the drive is still
	 * mounted.
	 */
	private void ProcessFile( final File f, final Queue <File> directoriesQueue ) throws MediaNotMountedException
	{
		if ( f.isHidden() )
		{
			// hidden files are skipped
		}
		else if ( f.isFile() )
		{
			resultProxy.Put( f.getAbsolutePath() );
		}
		else if ( f.isDirectory() )
		{
			directoriesQueue.add( f );
		}
		else
		{
			ThrowIfStorageUnmounted( currentStorage ); // access denied or unmounted
		}
	}

	/**
	 * Runs over the whole listing before any entry is processed, so a .nomedia file anywhere in a
	 * folder excludes all its files and subfolders; a folder named .nomedia does not count.
	 */
	private boolean IsContainNomedia( final File[] fileList ) throws InterruptedException
	{
		for ( File file : fileList )
		{
			ThrowIfInterrupted();
			if ( NOMEDIA_FILENAME.equals( file.getName() ) && file.isFile() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * isInterrupted() leaves the interrupt flag set, so every later check also throws until run()
	 * catches it.
	 */
	private void ThrowIfInterrupted() throws InterruptedException
	{
		if ( isInterrupted() )
		{
			throw new InterruptedException( "Interrupted normally" );
		}
	}

	/**
	 * The mount state is asked for again on every call, and the exception carries the drive's
	 * mount point path.
	 */
	static private void ThrowIfStorageUnmounted( StorageMedia storage ) throws MediaNotMountedException
	{
		if ( !storage.UpdateMountedState() )
		{
			throw new MediaNotMountedException( storage.GetMountPointPath() );
		}
	}

	static private void DumpDirectories( Queue <File> directoriesQueue )
	{
	}

	@SuppressWarnings( "serial" )
	static private final class MediaNotMountedException extends RuntimeException
	{
		MediaNotMountedException( String detailMessage )
		{
			super( detailMessage );
		}
	}

	/**
	 * Used by the scanning thread; the file count is atomic for readers elsewhere, and whole
	 * batches cross threads only through the concurrent result queue.
	 */
	static private final class FilePickerResultProxy // we flush files by portions
	{
		private final ConcurrentLinkedQueue <FilePickerResult> resultQueue;
		private FilePickerResult resultFiles;
		private StorageMedia storage;
		private AtomicInteger aiFilesPut;
		private LJTimeout flushTimeout;

		FilePickerResultProxy( ConcurrentLinkedQueue <FilePickerResult> _resultQueue )
		{
			resultQueue = _resultQueue;
			resultFiles = new FilePickerResult( null );
			aiFilesPut = new AtomicInteger( 0 );
			flushTimeout = new LJTimeout( LJMediaScanner.Constants.tDataUpdateInterval );
		}

		void SetStorage( StorageMedia _storage )
		{
			storage = _storage;
			Flush();
		}

		/**
		 * Each put may also trigger a timed flush, so a large folder is delivered in portions.
		 */
		void Put( String path )
		{
			resultFiles.get().offer( path );
			aiFilesPut.incrementAndGet();

			FlushTimed();
		}

		void FlushTimed()
		{
			if ( flushTimeout.IsTimeout() ) 
				Flush();
		}

		/**
		 * Empty batches and batches without storage are not queued; a fresh batch is always
		 * started so a queued one is no longer written here, and the timer restarts.
		 */
		void Flush()
		{
			if ( !resultFiles.get().isEmpty() && resultFiles.GetStorage() != null )
			{
				resultQueue.add( resultFiles );
			}
			resultFiles = new FilePickerResult( storage );
			flushTimeout.Reset();
		}

		int GetFileCount()
		{
			return aiFilesPut.get();
		}
	}
}
