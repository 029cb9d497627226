package com.google.android.play.core.splitinstall;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Play Core's SplitInstallManager (not served by any registry): startInstall reports
 * the session on the main looper, first its id to the task, then the states PENDING, DOWNLOADING,
 * DOWNLOADED, INSTALLING and INSTALLED of a 1 MB download, marking the requested modules installed
 * with the last. A failure set by SplitInstallManagerFactory.failNextInstall goes to the task
 * instead, and no state follows.
 */
public class SplitInstallManager
{
	private static final long TOTAL_BYTES = 1 << 20;
	private static int iLastSessionId = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> setInstalledModules = new HashSet<>();
	private final List<SplitInstallStateUpdatedListener> lstListeners = new ArrayList<>();

	SplitInstallManager() {}

	public Set<String> getInstalledModules()
	{
		return new HashSet<>(setInstalledModules);
	}

	public void registerListener(SplitInstallStateUpdatedListener listener)
	{
		lstListeners.add(listener);
	}

	public void unregisterListener(SplitInstallStateUpdatedListener listener)
	{
		lstListeners.remove(listener);
	}

	public Task<Integer> startInstall(final SplitInstallRequest request)
	{
		final Task<Integer> task = new Task<>();
		final int iErrorCode = SplitInstallManagerFactory.iNextErrorCode;
		final int iSessionId = ++iLastSessionId;
		SplitInstallManagerFactory.iNextErrorCode = 0;

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (iErrorCode != 0)
					task.complete(null, new SplitInstallException(iErrorCode));
				else
					task.complete(iSessionId, null);
			}
		});
		if (iErrorCode != 0)
			return task;

		reportState(iSessionId, SplitInstallSessionStatus.PENDING, 0, null);
		reportState(iSessionId, SplitInstallSessionStatus.DOWNLOADING, TOTAL_BYTES / 2, null);
		reportState(iSessionId, SplitInstallSessionStatus.DOWNLOADED, TOTAL_BYTES, null);
		reportState(iSessionId, SplitInstallSessionStatus.INSTALLING, TOTAL_BYTES, null);
		// Installed modules are kept per manager, so a new manager from the factory starts empty,
		// unlike the real device-wide set.
		reportState(iSessionId, SplitInstallSessionStatus.INSTALLED, TOTAL_BYTES, request.lstModules);
		return task;
	}

	/**
	 * Posts one state to the listeners registered when it runs; lstInstalled, if given, is marked
	 * installed first.
	 */
	private void reportState(final int iSessionId, final int iStatus, final long lBytesDownloaded, final List<String> lstInstalled)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (lstInstalled != null)
					setInstalledModules.addAll(lstInstalled);

				SplitInstallSessionState state = new SplitInstallSessionState(iSessionId, iStatus, lBytesDownloaded, TOTAL_BYTES);
				for (SplitInstallStateUpdatedListener listener : new ArrayList<>(lstListeners))
					listener.onStateUpdate(state);
			}
		});
	}
}
