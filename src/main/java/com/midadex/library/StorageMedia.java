/*
 * Holds one storage mount point with a latched mounted flag. The flag starts at the state detected
 * on construction. UpdateMountedState only moves it from mounted to unmounted, and then raises a
 * changed flag that stays set until SetStateUnchanged. A later remount does not set this object's
 * mounted flag again.
 */
package com.midadex.library;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

final class StorageMedia {

private final String mountPointPath;
private final File mountPoint;
private final boolean bPrimary;
private AtomicBoolean abMounted;
private AtomicBoolean abStateChanged;

StorageMedia(File _mountPoint, boolean _bPrimary) {
this.mountPoint = _mountPoint.getAbsoluteFile();
this.mountPointPath = this.mountPoint.getAbsolutePath();
this.bPrimary = _bPrimary;
this.abMounted = new AtomicBoolean(IsMediaMounted());
this.abStateChanged = new AtomicBoolean(false);
}

/**
 * Synchronized so that two callers cannot both see the drop and set the changed flag twice in an
 * interleaved way.
 */
synchronized boolean UpdateMountedState() {
if (abMounted.get() && !IsMediaMounted()) {
abMounted.set(false);
abStateChanged.set(true);
}

return IsMounted();
}

boolean IsPrimary() { return bPrimary; }

boolean IsEqual(File filePath) { return mountPoint.compareTo(filePath.getAbsoluteFile()) == 0; }

String GetMountPointPath() { return mountPointPath; }

boolean IsMounted() { return abMounted.get(); }

boolean IsStateChanged() { return abStateChanged.get(); }

void SetStateUnchanged() { abStateChanged.set(false); }

private boolean IsMediaMounted() {
// Lollipop and later ask the system about this path, KitKat uses getStorageState, and older
// versions check the global state for the primary only.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
return IsMediaMountedState(Environment.getExternalStorageState(mountPoint));
}

if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
return IsMediaMountedState(Environment.getStorageState(mountPoint));
}

if (IsPrimary()) {
return IsMediaMountedState(Environment.getExternalStorageState());
}

// Before KitKat, a secondary mount counts as mounted if its folder can be listed.
return mountPoint.listFiles() != null;
}

private static boolean IsMediaMountedState(String state) {
// Read-only media counts as mounted.
return state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
}

}
