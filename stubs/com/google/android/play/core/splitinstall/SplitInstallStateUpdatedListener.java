package com.google.android.play.core.splitinstall;

/**
 * Stand-in for Play Core's listener of install sessions (not served by any registry).
 */
public interface SplitInstallStateUpdatedListener
{
	void onStateUpdate(SplitInstallSessionState state);
}
