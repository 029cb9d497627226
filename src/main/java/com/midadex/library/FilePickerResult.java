package com.midadex.library;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A batch of found file paths, all on one storage.
 */
final class FilePickerResult {
	/**
	 * Filled by whoever holds the result through get(); an ArrayDeque refuses null paths.
	 */
	private final Queue<String> paths = new ArrayDeque<String>();
	private final StorageMedia storage;

	FilePickerResult(StorageMedia _storage) {
		storage = _storage;
	}

	Queue<String> get() {
		return paths;
	}

	StorageMedia GetStorage() {
		return storage;
	}
}
