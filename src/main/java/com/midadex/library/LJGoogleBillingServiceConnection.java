/*
 * Turns the bound billing service's binder into an IInAppBillingService and passes connect and
 * disconnect events straight to native callbacks.
 */
package com.midadex.library;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class LJGoogleBillingServiceConnection implements ServiceConnection {
	public LJGoogleBillingServiceConnection() {}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		nativeOnGBOnServiceDisconnected();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The interface is created from the binder here, so native receives a typed service
		// object.
		nativeOnGBOnServiceConnected(IInAppBillingService.Stub.asInterface(service));
	}

	public native void nativeOnGBOnServiceConnected(IInAppBillingService service);
	public native void nativeOnGBOnServiceDisconnected();
}
