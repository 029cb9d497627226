/*
 * Shows the progress of a media scan run by an LJMediaScanner model. onCreate builds the views,
 * then creates and starts the model; if that works it holds a partial wake lock, and otherwise an
 * error dialog finishes the activity with RESULT_CANCELED. UpdateUI reads counters and state from
 * the model's scanner proxy and file picker thread, and either refreshes the progress views or
 * switches to the finished state and its dialog. The model and the wake lock are released in
 * onDestroy, and onPause shows a toast saying whether the scan finished or was cancelled.
 */
package com.midadex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

/**
 * Activity that controls MediaScanner model, receiving updates and providing feedback to user
 */
public final class LJMediaScannerActivity extends Activity
{

	private ProgressBar progressBar;
	private TextView processedFilesTextView;
	private TextView currentFileTextView;
	private TextView statusTextView;
	private Button closeBtn;

	/**
	 * One buffer is reused for the "done/picked" text. It is cleared on each refresh instead of
	 * being allocated again.
	 */
	private StringBuilder processedFilesString = new StringBuilder( 36 );

	private LJMediaScanner model;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Keeps the file picker failure toast to a single showing per activity instance, even though
	 * UpdateUI keeps running while the failure persists.
	 */
	private boolean bFilePickerThreadFailedNotificationIsShownOnce;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		SetupUIComponents();
		if ( CreateAndRunModel() )
			AcquireWakeLock();
		else
			ShowCannotBeStartedDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The model is torn down while the wake lock is still held, and only then is the CPU
		// allowed to sleep.
		DestroyModel();
		ReleaseWakeLock();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// isFinishing is true only when the activity is leaving for good, so moving to the
		// background shows no toast.
		if ( isFinishing() ) {
			ShowGoodByeToast();
		}
	}

	/**
	 * This has no caller in this class. It dereferences model, so it is valid only after
	 * CreateAndRunModel succeeded, and it touches views, so it must run on the UI thread.
	 */
	void UpdateUI()
	{
		if ( model.IsActivityToFinish() )
			SetUIFinishedState();
		else
			UpdateUINormal();
	}

	private void UpdateUINormal()
	{
		// fill in whatever text fields/progress bars can be filled in
		ShowOnceOnDemandFilePickerThreadFailedToast();
		ShowOnDemandStorageBecameUnmountedToast();

		// The bar is set only after at least one success and one picked file. Until then it keeps
		// its layout value. For example, 200 picked, 50 succeeded and 3 failed gives max 200 and
		// progress 53.
		if ( model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() > 0 && model.GetFilePickerThread().GetPickedFilesCount() > 0 ) {
			progressBar.setMax( model.GetFilePickerThread().GetPickedFilesCount() );
			progressBar.setProgress( model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() + model.GetMediaScannerProxy().GetFilesProcessedFailCount() );
		}
		SetFilesProcessedText();
		currentFileTextView.setText( String.valueOf( model.GetMediaScannerProxy().GetCurrentPath() ) );

		switch ( model.GetMediaScannerProxy().GetState() ) {
		case CONNECTING:
			statusTextView.setText( "Connecting to media scanner service..." );
			break;
		case SCANNING:
			statusTextView.setText( "Scanning..." );
			break;
		case WAIT_DATA:
			statusTextView.setText( "Searching files..." );
			break;
		case UNRESPONSIVE:
			statusTextView.setText( "Scanning... MediaScanner service does not respond. Waiting for response..." );		// got no response from service for a long time
			break;
		// Any other state leaves the previous status text in place.
		default:
			break;
		}
	}

	private void SetUIFinishedState()
	{
		SetFilesProcessedText();
		statusTextView.setText( "Finished." );
		closeBtn.setText( "Close" );
		currentFileTextView.setVisibility( View.INVISIBLE );
		ShowFinishedDialog();
	}

	private boolean CreateAndRunModel()
	{
		model = new LJMediaScanner();
		if ( model.Create( this ) ) {
			model.Start();
			// show toast if not all storage mounted
			if ( !model.GetStorageDevices().IsAllStorageMounted() )
				ShowNotAllStorageMountedToast();
			return true;
		} else {
			// Whatever a failed Create set up is still torn down. The null then makes DestroyModel
			// skip the model and makes ShowGoodByeToast report a cancel.
			model.Destroy();
			model = null;
			return false;
		}
	}

	private void DestroyModel()
	{
		if ( model != null ) {
			model.Destroy();
			model = null;
		}
	}

	private void AcquireWakeLock()
	{
		PowerManager pm = (PowerManager) getSystemService( Context.POWER_SERVICE );
		if ( pm != null ) {
			wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "LJMediaScannerActivityWakeLock" );
			// With reference counting off, a single release frees the lock however many times it
			// was acquired.
			wakeLock.setReferenceCounted( false );
			wakeLock.acquire();
		}
	}

	private void ReleaseWakeLock()
	{
		if ( wakeLock != null ) {

			wakeLock.release();
			wakeLock = null;
		}
	}

	private void FinishWithResult( int iResult )
	{
		setResult( iResult );
		finish();
	}

	private void SetupUIComponents()
	{
		setContentView( R.layout.media_scanner );
		progressBar = findViewById( R.id.mediascannerProgress );
		processedFilesTextView = findViewById( R.id.mediascannerProcessedText );
		currentFileTextView = findViewById( R.id.mediascannerScanningText );
		statusTextView = findViewById( R.id.mediascannerStatusText );
		closeBtn = findViewById( R.id.mediascannerCloseBtn );

		SetDescriptionText();

		closeBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				FinishWithResult( RESULT_OK );
			}
		} );

		// Reset here so that the once-only failure toast can appear again for this instance.
		bFilePickerThreadFailedNotificationIsShownOnce = false;
	}

	private void SetDescriptionText()
	{
		StringBuilder description = new StringBuilder( 128 );
		description.append( "Scanning folders: " );
		for ( String baseDirType : FilePickerThread.GetBaseDirectoryTypes() )
			description.append( baseDirType ).append( ", " );
		// Removes the trailing ", " after the last type, so types A and B give "Scanning folders:
		// A, B".
		description.delete( description.length()-2, description.length() );
		description.append( " on all available storage drives." );
		TextView descriptionTextView = findViewById( R.id.mediascannerDescriptionText );
		descriptionTextView.setText( description );
	}

	private void SetFilesProcessedText()
	{
		processedFilesString.setLength( 0 );

		// For example, a total of 53, 200 picked and 3 failures gives "53/200 (3 failed)".
		processedFilesString.append( model.GetMediaScannerProxy().GetFilesProcessedTotal() );
		processedFilesString.append( '/' );
		processedFilesString.append( model.GetFilePickerThread().GetPickedFilesCount() );
		if ( model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0 ) {
			processedFilesString.append( " (" ).append( model.GetMediaScannerProxy().GetFilesProcessedFailCount() ).append( " failed)" );
		}
		processedFilesTextView.setText( processedFilesString );
	}

	private void ShowCannotBeStartedDialog()
	{
		PrepareFinishingDialog( "Error", "MediaScanner cannot be started. No accessible storage found.", Activity.RESULT_CANCELED ).show();
	}

	private void ShowFinishedDialog()
	{
		StringBuilder message = new StringBuilder( "MediaScanner has finished. " );
		message.append( model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() ).append( " files scanned successfully" );
		if ( model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0 ) {
			message.append( ", and " ).append( String.valueOf( model.GetMediaScannerProxy().GetFilesProcessedFailCount()) ).append( " failed to be scanned" );
		}
		message.append( '.' );
		if ( !model.GetFilePickerThread().IsRunNormally() ) {
			message.append( "\nWarning: File searching process stopped unexpectedly (internal error)." );
		}

		PrepareFinishingDialog( "Finished", message, Activity.RESULT_OK ).show();
	}

	@SuppressWarnings( "deprecation" )
	private AlertDialog.Builder PrepareFinishingDialog( CharSequence csTitle, CharSequence csMessage, final int iActivityResult )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this )
			.setTitle( csTitle )
			.setMessage( csMessage );

		// AlertDialog.Builder.setOnDismissListener does not exist before API 17, and calling it
		// there throws NoSuchMethodError. Dismiss covers both the Close button and a cancel, so
		// one listener finishes the activity. The fallback below wires those two paths separately.
		try {
			builder.setPositiveButton( "Close", null )
				.setOnDismissListener( new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						FinishWithResult( iActivityResult );
					}
				} );
		} catch ( NoSuchMethodError e ) {	// if these methods don't exist, use more verbose but compatible versions
			builder.setPositiveButton( "Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						FinishWithResult( iActivityResult );
					}
				} ).setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog )
					{
						FinishWithResult( iActivityResult );
					}
				} );
		}

		return builder;
	}

	private void ShowNotAllStorageMountedToast()
	{
		Toast.makeText( this, "Not all storage mounted. Scanning results may be incomplete.", Toast.LENGTH_LONG ).show();
	}

	private void ShowGoodByeToast()	// show as finished only if there was real finished event received from model
	{
		Toast.makeText( this,
			( model != null && model.IsActivityToFinish() ? "MediaScanner has Finished" : "MediaScanner was Cancelled" ),
			Toast.LENGTH_SHORT ).show();
	}

	private void ShowOnDemandStorageBecameUnmountedToast()
	{
		StorageMedia[] drives = model.GetStorageDevices().GetDrives();
		boolean bAnyStateChanged = false;
		// The first pass only checks whether any drive changed, so no message is built when
		// nothing did.
		for ( StorageMedia drive : drives )
			if ( drive.IsStateChanged() ) {
				bAnyStateChanged = true;
				break;
			}
		if ( bAnyStateChanged ) {
			StringBuilder message = new StringBuilder( "Storage became unmounted at " );
			drives = model.GetStorageDevices().GetDrives();
			for ( StorageMedia drive : drives )
				if ( drive.IsStateChanged() && !drive.IsMounted() ) {
					message.append( drive.GetMountPointPath() ).append( ", " );
					drive.SetStateUnchanged();
				}
			// This swaps the final comma for a period and keeps the space, so "at /a, /b, "
			// becomes "at /a, /b. " before the closing sentence.
			message.replace( message.length()-2, message.length()-1, "." );
			message.append( "Scanning results may be incomplete." );
			Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
		}
	}

	private void ShowOnceOnDemandFilePickerThreadFailedToast()
	{
		if ( !bFilePickerThreadFailedNotificationIsShownOnce && !model.GetFilePickerThread().IsRunNormally() ) {
			Toast.makeText( this, "File-searching process has been stopped. Scanning results may be incomplete.", Toast.LENGTH_LONG ).show();
			bFilePickerThreadFailedNotificationIsShownOnce = true;
		}
	}
}
