/*
 * Robolectric tests for the billing wrappers: the client, the purchases query listener, the
 * acknowledgement listener and the service connection. Three shadows replace their native methods
 * and append either a short string or the received object to the static lstNative list. Each test
 * clears that list before acting and compares it afterwards. The client test checks the order
 * setup, product details, purchases. The connection test binds a plain Binder through
 * ShadowApplication, checks that it reaches native unchanged and that unbinding reports the
 * disconnect.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJGoogleBillingTest.ShadowClient.class, LJGoogleBillingTest.ShadowQueryListener.class, LJGoogleBillingTest.ShadowConnection.class})
public class LJGoogleBillingTest {

	// Holds strings for setup, query type and disconnect, and the lists and binder themselves,
	// which assertEquals and assertSame compare.
	static final List<Object> lstNative = new ArrayList<>();

	@Implements(LJGoogleBillingClient.class)
	public static class ShadowClient {
		@Implementation
		protected void nativeOnBillingSetupFinished(BillingResult result) {
			// The text after setup is the result's string form; the test expects it to read
			// Response Code: OK.
			lstNative.add("setup " + result);
		}

		@Implementation
		protected void nativeOnSkuDetailsResponse(BillingResult result, List<ProductDetails> lstDetails) {
			lstNative.add(lstDetails);
		}

		@Implementation
		protected void nativeOnPurchasesUpdated(BillingResult result, List<Purchase> lstPurchases) {
			lstNative.add(lstPurchases);
		}
	}

	@Implements(LJPurchasesResponseListener.class)
	public static class ShadowQueryListener {
		@Implementation
		protected void nativeOnQueryPurchasesResponse(BillingResult result, List<Purchase> lstPurchases, String szSkuType) {
			// Only the product type is recorded, which is enough to tell which query got through.
			lstNative.add(szSkuType);
		}
	}

	@Implements(LJGoogleBillingServiceConnection.class)
	public static class ShadowConnection {
		@Implementation
		protected void nativeOnGBOnServiceConnected(IInAppBillingService service) {
			// Stores the service's binder so the test can check it is the very Binder bound below.
			lstNative.add(service.asBinder());
		}

		@Implementation
		protected void nativeOnGBOnServiceDisconnected() {
			lstNative.add("disconnected");
		}
	}

	@Test
	public void clientReportsSetupProductsAndPurchasesToNative() throws Exception {
		LJNativeActivity activity = Start.launch().get();
		// Cleared after launch, so only this test's reports remain.
		lstNative.clear();
		LJGoogleBillingClient client = new LJGoogleBillingClient(activity);
		client.connect();
		shadowOf(Looper.getMainLooper()).idle();
		client.connect(); // a ready client is not connected again
		shadowOf(Looper.getMainLooper()).idle();

		List<ProductDetails> lstDetails = Arrays.asList(new ProductDetails());
		client.onProductDetailsResponse(new BillingResult(), lstDetails);
		List<Purchase> lstPurchases = Arrays.asList(new Purchase());
		BillingClient.deliverPurchases(lstPurchases);
		// One setup entry despite two connect calls, then the details list and the purchases list
		// in the order delivered.
		assertEquals(Arrays.asList("setup Response Code: OK", lstDetails, lstPurchases), lstNative);

		client.synchronizedAddAll(lstPurchases);
		client.synchronizedAddAll(lstPurchases);
		// After two adds of the same one-item list the client holds two purchases.
		assertEquals(2, client.purchases.size());
	}

	@Test
	public void queryResultWithoutProductTypeIsDroppedAndAcknowledgementLogged() {
		lstNative.clear();
		List<Purchase> lstPurchases = Arrays.asList(new Purchase());
		new LJPurchasesResponseListener("subs").onQueryPurchasesResponse(new BillingResult(), lstPurchases);
		new LJPurchasesResponseListener("").onQueryPurchasesResponse(new BillingResult(), lstPurchases);
		// An empty product type drops the result: only the subs query reaches native.
		assertEquals(Arrays.asList("subs"), lstNative);

		new LJAcknowledgePurchaseResponseListener().onAcknowledgePurchaseResponse(new BillingResult());
		// The acknowledgement is only logged, under tag NCH, with the result's text.
		assertTrue(ShadowLog.getLogsForTag("NCH").stream().anyMatch(item -> item.msg.equals("Purchase query result Response Code: OK")));
	}

	@Test
	public void serviceConnectionHandsServiceToNativeAndReportsDisconnect() throws Exception {
		LJNativeActivity activity = Start.launch().get();
		lstNative.clear();
		IBinder binder = new Binder();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Binding to this component hands back the plain Binder; unbinding is set to call
		// onServiceDisconnected, which the last check relies on.
		app.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), binder);
		app.setUnbindServiceCallsOnServiceDisconnected(true);
		LJGoogleBillingServiceConnection connection = new LJGoogleBillingServiceConnection();
		activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lstNative.size());
		// Exactly one report, and it is the same Binder object.
		assertSame(binder, lstNative.get(0));

		activity.unbindService(connection);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("disconnected", lstNative.get(1));
	}
}
