/*
 * Shows a non-cancellable progress bar from 0 to 100 in a dark or light layout, chosen at
 * construction.
 */
package com.midadex.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.midadex.R;

class LJFailInstallProgressDialog extends Dialog {
	private ProgressBar progressBar;
	boolean bDarkTheme = true;
	
	public LJFailInstallProgressDialog(Context context, boolean _bDarkTheme) {
		super(context);
		this.bDarkTheme = _bDarkTheme;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(bDarkTheme ? R.layout.progressbar_install_fail_darktheme :
				R.layout.progressbar_install_fail);
		progressBar = findViewById(R.id.idFailInstallProgressBar);
		progressBar.setMax(100);

		this.setCancelable(false);
	}

	/**
	 * progressBar exists only after onCreate, so call this after the dialog is shown. Values are
	 * on the 0 to 100 scale set in onCreate.
	 */
	public void setProgress(int iProgress) {
		progressBar.setProgress(iProgress);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so together with setCancelable(false) the user cannot close the dialog.
		return;
	}
}
