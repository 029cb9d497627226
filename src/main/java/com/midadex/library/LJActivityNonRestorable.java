package com.midadex.library;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that never restores its saved instance state: its views belong to the native core,
 * which builds them again itself.
 */
public class LJActivityNonRestorable extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null keeps the framework from rebuilding saved views or fragments.
		super.onCreate(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Nothing to restore
	}
}
