package com.google.android.play.core.splitinstall.model;

/**
 * Stand-in for Play Core's install error codes (not served by any registry): those the app tells
 * apart, with Play Core's values.
 */
public interface SplitInstallErrorCode
{
	int NETWORK_ERROR = -6;
	int INSUFFICIENT_STORAGE = -10;
}
