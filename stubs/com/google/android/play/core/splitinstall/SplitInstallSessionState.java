package com.google.android.play.core.splitinstall;

/**
 * Stand-in for Play Core's install session state (not served by any registry): one report of a
 * session, its status a SplitInstallSessionStatus.
 */
public class SplitInstallSessionState
{
	private final int iSessionId;
	private final int iStatus;
	private final long lBytesDownloaded;
	private final long lTotalBytesToDownload;

	public SplitInstallSessionState(int _iSessionId, int _iStatus, long _lBytesDownloaded, long _lTotalBytesToDownload)
	{
		iSessionId = _iSessionId;
		iStatus = _iStatus;
		lBytesDownloaded = _lBytesDownloaded;
		lTotalBytesToDownload = _lTotalBytesToDownload;
	}

	public int sessionId()
	{
		return iSessionId;
	}

	public int status()
	{
		return iStatus;
	}

	public long bytesDownloaded()
	{
		return lBytesDownloaded;
	}

	public long totalBytesToDownload()
	{
		return lTotalBytesToDownload;
	}
}
