package com.google.android.play.core.splitinstall.model;

/**
 * Stand-in for Play Core's session status codes (not served by any registry): those the app and
 * the stand-in use, with Play Core's values.
 */
public interface SplitInstallSessionStatus
{
	int PENDING = 1;
	int DOWNLOADING = 2;
	int DOWNLOADED = 3;
	int INSTALLING = 4;
	int INSTALLED = 5;
	int FAILED = 6;
	int CANCELED = 8;
}
