package com.midadex.library;

import android.app.Activity;

/**
 * The splash screen's install progress dialog: not cancelable, owned by the splash activity.
 */
class LJSplashScreenProgressDialog extends LJFailInstallProgressDialog {

	public LJSplashScreenProgressDialog(Activity activity, boolean _bDarkTheme) {
		super(activity, _bDarkTheme);
		// getOwnerActivity() then returns the splash activity.
		setOwnerActivity(activity);
	}
}
