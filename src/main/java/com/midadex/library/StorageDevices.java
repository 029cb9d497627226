/*
 * Builds the list of storage mount points and answers mounted-state questions about all of them.
 * CollectStorageDevices puts primary external storage first, then adds each directory under the
 * main storage folder. The emulated folder is expanded into its subdirectories, and the primary
 * path is skipped wherever it appears. The list always holds at least the primary, and
 * CollectStorageDevices must run before any other method.
 */
package com.midadex.library;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

final class StorageDevices {

private StorageMedia[] devices;

void CollectStorageDevices() {
final ArrayList<StorageMedia> storageDevices = new ArrayList<>();

final StorageMedia primaryStorage =
new StorageMedia(Environment.getExternalStorageDirectory(), true);

storageDevices.add(primaryStorage);

// listFiles returns null when the folder cannot be listed; then only the primary is kept.
final File[] files = LJMediaScanner.Constants.mainStorageFile.listFiles();

if (files != null) {
for (File file : files) {
final File filePath = file.getAbsoluteFile();
if (!filePath.isDirectory()) { continue; }

if (filePath.compareTo(LJMediaScanner.Constants.emulatedStorageFile) == 0) {
CollectEmulatedStorage(filePath, storageDevices, primaryStorage);
} else if (!primaryStorage.IsEqual(filePath)) {
storageDevices.add(new StorageMedia(filePath, false));
}
}
}

// Replaces any earlier list, so calling again rescans the mount points.
devices = storageDevices.toArray(new StorageMedia[storageDevices.size()]);
}

/**
 * Each device can only move from mounted to unmounted here.
 */
void UpdateMountedState() {
for (StorageMedia storageDevice : devices) {
storageDevice.UpdateMountedState();
}
}

boolean IsAnyStorageMounted() {
boolean bMounted = false;
for (StorageMedia storageDevice : devices) {
if (storageDevice.IsMounted()) { bMounted = true; break; }
}
return bMounted;
}

boolean IsAllStorageMounted() {
int iMountedStorage = 0;
for (StorageMedia storageDevice : devices) {
if (storageDevice.IsMounted()) { iMountedStorage++; }
}
// For example, 3 devices with 2 mounted gives false.
return iMountedStorage == devices.length;
}

StorageMedia[] GetDrives() { return devices; }

private static void CollectEmulatedStorage(File emulatedAbsoluteDirectory, ArrayList<StorageMedia> storageDevices, StorageMedia primaryStorage) {
final File[] filesEmulatedPaths = emulatedAbsoluteDirectory.listFiles();

if (filesEmulatedPaths == null) { return; }

for (File filePath : filesEmulatedPaths) {
if (!filePath.isDirectory()) { continue; }

if (primaryStorage.IsEqual(filePath)) { continue; }

storageDevices.add(new StorageMedia(filePath, false));
}
}

}
