/*
 * Feeds file paths from a shared queue of picker results to an Android MediaScannerConnection, one
 * file at a time. ScanNextPath takes the next batch whose storage is still mounted, takes the next
 * file that exists and requests its scan. onScanCompleted then counts the result and calls
 * ScanNextPath again, so each completion starts the next scan. With no data it retries later
 * through handler messages. If scanFile throws, it reconnects and resumes from
 * onMediaScannerConnected. SetMediaScanner must be called before ScanNextPath or Stop.
 */
package com.midadex.library;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

final class MediaScannerProxy implements MediaScannerConnection.MediaScannerConnectionClient {

/**
 * UNRESPONSIVE is set only by Update; STOPPED turns every later ScanNextPath into a no-op.
 */
enum State {
INITIAL,
CONNECTING,
SCANNING,
WAIT_DATA,
UNRESPONSIVE,
STOPPED
}

private enum PollUntilScanResult { SCAN_REQUESTED_OK, NO_DATA, TIMEOUT }

/**
 * Unchecked so the IllegalStateException from scanFile can leave the poll loop and reach
 * ScanNextPath, which reconnects.
 */
private final class ScannerDisconnectedException extends RuntimeException {
ScannerDisconnectedException(Throwable cause) { super(cause); }
}

private final LJMediaScanner.MyHandler handler;
private final ConcurrentLinkedQueue<FilePickerResult> filePickerResultQueue;
private LJTimeout tResponseTimeout;
private MediaScannerConnection scanner;
/**
 * Batch being drained, or null when no batch has paths on mounted storage.
 */
private FilePickerResult currentData;
/**
 * Kept after a failed scanFile call so the same path is retried once the scanner reconnects.
 */
private String currentPath;
private int iFilesProcessedSuccess;
private int iFilesProcessedFail;
private boolean bCurrentPathFailedToScan;
private State state;

MediaScannerProxy(LJMediaScanner.MyHandler _handler,
ConcurrentLinkedQueue<FilePickerResult> _filePickerResultQueue) {
this.handler = _handler;
this.filePickerResultQueue = _filePickerResultQueue;
this.currentPath = "";
this.bCurrentPathFailedToScan = false;
this.state = State.INITIAL;
this.tResponseTimeout = new LJTimeout(LJMediaScanner.Constants.tMediaScannerUnresponsiveTimeout);
}

void SetMediaScanner(MediaScannerConnection _mediaScanner) { scanner = _mediaScanner; }

void ScanNextPath() {
if (state == State.STOPPED) { return; }

try {
switch (PollUntilScanTimelimited()) {
// The response timeout runs from the scan request, not from the last completion.
case SCAN_REQUESTED_OK: { state = State.SCANNING; tResponseTimeout.Reset(); break; }
case NO_DATA: { state = State.WAIT_DATA; handler.sendEmptyMessageDelayed(LJMediaScanner.MyHandler.START_SCANNER, LJMediaScanner.Constants.tDataUpdateInterval); break; }
// The 30 ms budget ran out while skipping missing files; START_SCANNER resumes the loop on the next
// handler turn.
case TIMEOUT: { handler.sendEmptyMessage(LJMediaScanner.MyHandler.START_SCANNER); }
}
} catch (ScannerDisconnectedException e) {
// bCurrentPathFailedToScan is now true, so the next scan after reconnecting reuses currentPath.
ConnectMediaScanner();
}
}

void Update() { CheckScannerResponsive(); }

void Stop() {
this.state = State.STOPPED;
this.scanner.disconnect();
}

String GetCurrentPath() { return currentPath; }

int GetFilesProcessedTotal() { return iFilesProcessedSuccess + iFilesProcessedFail; }

int GetFilesProcessedSuccessCount() { return iFilesProcessedSuccess; }

int GetFilesProcessedFailCount() { return iFilesProcessedFail; }

State GetState() { return state; }

/**
 * Each pass either returns or counts one missing file as failed. For example, with one batch of 3
 * missing paths and an empty queue, passes 1 to 3 count 3 failures and pass 4 returns NO_DATA.
 */
private PollUntilScanResult PollUntilScanTimelimited() throws ScannerDisconnectedException {
LJTimeout tMaxPollTime = new LJTimeout(LJMediaScanner.Constants.tUiBlockTimeout);
while (!tMaxPollTime.IsTimeout()) {
if (!PollData()) { return PollUntilScanResult.NO_DATA; }
if (ScanCurrentPath()) { return PollUntilScanResult.SCAN_REQUESTED_OK; }
}
return PollUntilScanResult.TIMEOUT;
}

private boolean PollData() {
// The current batch is kept only while it still has paths and its storage still reports mounted.
if (currentData == null || currentData.get().isEmpty() || !currentData.GetStorage().UpdateMountedState()) {
// Paths left in a batch whose storage was unmounted are counted as failures; an exhausted batch
// adds nothing.
if (currentData != null && !currentData.get().isEmpty() && !currentData.GetStorage().IsMounted()) {
iFilesProcessedFail += currentData.get().size();
}

currentData = null;
// Skips empty batches and counts whole batches on unmounted storage as failed, stopping at the
// first usable batch.
while (!filePickerResultQueue.isEmpty()) {
currentData = filePickerResultQueue.poll();

if (currentData.get().isEmpty()) { currentData = null; continue; }

if (currentData.GetStorage().UpdateMountedState()) { break; }

iFilesProcessedFail += currentData.get().size();
currentData = null;
}
}

return currentData != null;
}

private boolean ScanCurrentPath() {
// A new path is taken unless the last one failed because the scanner was disconnected.
if (!bCurrentPathFailedToScan || currentPath.isEmpty()) currentPath = currentData.get().poll();

if (new File(currentPath).exists()) {
try {
// Cleared before the call: its completion may arrive on another thread before scanFile returns.
bCurrentPathFailedToScan = false;
scanner.scanFile(currentPath, null);
return true;
} catch (IllegalStateException ex) {
// Keeps the path so the scan is retried after reconnecting.
bCurrentPathFailedToScan = true;
throw new ScannerDisconnectedException(ex);
}
}

// A path that no longer exists counts as failed, and no scan is requested.
iFilesProcessedFail++;
bCurrentPathFailedToScan = false;

return false;
}

private void ConnectMediaScanner() {
if (!scanner.isConnected()) {
state = State.CONNECTING;
// If no connect callback arrives, START_SCANNER retries scanning after 200 ms; onMediaScannerConnected
// removes it, so it is sent before connect(), which may call back at once.
handler.sendEmptyMessageDelayed(LJMediaScanner.MyHandler.START_SCANNER, LJMediaScanner.Constants.tDataUpdateInterval);
scanner.connect();
}
}

private void CheckScannerResponsive() {
// Only an outstanding scan request can time out; waiting for data never does.
if (state == State.SCANNING && tResponseTimeout.IsTimeout()) {
state = State.UNRESPONSIVE;
}
}

@Override
public void onMediaScannerConnected() {
// Cancels the pending retry so scanning does not start twice.
handler.removeMessages(LJMediaScanner.MyHandler.START_SCANNER);
ScanNextPath();
}

@Override
public void onScanCompleted(String path, Uri uri) {
// A null uri means the scanner did not add the file.
if (uri != null) { iFilesProcessedSuccess++; } else { iFilesProcessedFail++; }

tResponseTimeout.Reset();

ScanNextPath();
}

}
