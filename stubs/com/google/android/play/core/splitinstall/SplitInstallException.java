package com.google.android.play.core.splitinstall;

/**
 * Stand-in for Play Core's install failure (not served by any registry): carries a
 * SplitInstallErrorCode.
 */
public class SplitInstallException extends Exception
{
	private final int iErrorCode;

	public SplitInstallException(int _iErrorCode)
	{
		super("Split install failed with error code " + _iErrorCode);
		iErrorCode = _iErrorCode;
	}

	public int getErrorCode()
	{
		return iErrorCode;
	}
}
