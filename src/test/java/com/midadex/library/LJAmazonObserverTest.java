/*
 * Tests how LJAmazonObserver handles the store's responses: user data, purchase updates, purchases
 * and product data. ShadowStore replaces PurchasingService and records each getPurchaseUpdates and
 * notifyFulfillment call in lstStore. ShadowObserver replaces the observer's native callbacks and
 * records each one in lstNative. Each test builds a response with the SDK builders, hands it to
 * the observer and idles the main looper so that posted work runs. It then checks the
 * "Registration" preferences, the activity's current user and both lists, in order.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Amazon store's side is a shadow of PurchasingService; its responses come from the SDK's own builders.
 * The SDK loads only because the host configuration instruments "com.amazon" (its classes carry no stack map frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJAmazonObserverTest.ShadowStore.class, LJAmazonObserverTest.ShadowObserver.class})
public class LJAmazonObserverTest {

	// Store calls in the order made: "updates <reset flag>" for a purchase-updates request, or
	// "<fulfillment result> <receipt id>" for a fulfillment.
	static final List<String> lstStore = new ArrayList<>();
	// Native callbacks in the order made: "purchase <result>" or "updates <result>" as strings, or
	// the product map itself, added as it was passed.
	static final List<Object> lstNative = new ArrayList<>();

	@Implements(PurchasingService.class)
	public static class ShadowStore extends ShadowService {
		/**
		 * Returns a fresh RequestId so the caller gets a usable id, as the real service would
		 * give.
		 */
		@Implementation
		protected static RequestId getPurchaseUpdates(boolean bReset) {
			lstStore.add("updates " + bReset);
			return new RequestId();
		}

		@Implementation
		protected static void notifyFulfillment(String szReceiptId, FulfillmentResult result) {
			lstStore.add(result + " " + szReceiptId);
		}
	}

	// Each native method is replaced by a recorder, so the observer's results can be checked
	// without native code running.
	@Implements(LJAmazonObserver.class)
	public static class ShadowObserver {
		@Implementation
		protected void nativeOnAmazonPurchaseResult(boolean bResult) {
			lstNative.add("purchase " + bResult);
		}

		@Implementation
		protected void nativeOnAmazonPurchaseUpdateResult(boolean bResult) {
			lstNative.add("updates " + bResult);
		}

		@Implementation
		protected void nativeOnAmazonItemDataResult(Map<String, Product> itemData) {
			lstNative.add(itemData);
		}
	}

	LJNativeActivity activity;
	LJAmazonObserver observer;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		activity = Start.launch().get();
		// With this executor, any AsyncTask started from here runs at once on the calling thread,
		// so its work is done before the test's next idle() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		observer = new LJAmazonObserver(activity);
		PurchasingService.registerListener(activity, observer); // the native core's first call
		// The observer writes its records to the preferences of this name, and the assertions read
		// them back from here.
		prefs = activity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
		// The lists are cleared last, so only calls made while the tests run are checked.
		lstStore.clear();
		lstNative.clear();
	}

	static UserData user(String szId) {
		return new UserDataBuilder().setUserId(szId).setMarketplace("US").build();
	}

	// The receipt id is "r-" plus the sku, which makes each FULFILLED entry in lstStore easy to
	// match. The purchase date is fixed at 1500000000000 ms so the stored purchase time can be
	// compared exactly. A canceled receipt gets a cancel date.
	static Receipt receipt(String szSku, ProductType type, boolean bCanceled) {
		return new ReceiptBuilder().setReceiptId("r-" + szSku).setSku(szSku).setProductType(type)
				.setPurchaseDate(new Date(1500000000000L)).setCancelDate(bCanceled ? new Date() : null).build();
	}

	// Hands the observer one successful page of purchase updates for the user; bMore is passed on
	// as the response's hasMore flag.
	void updates(String szUser, boolean bMore, Receipt... receipts) {
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user(szUser))
				.setReceipts(Arrays.asList(receipts)).setHasMore(bMore).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	void purchase(String szUser, PurchaseResponse.RequestStatus status, Receipt receipt) {
		observer.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
				.setUserData(user(szUser)).setReceipt(receipt).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userDataUpdatesPurchaseAndProductsReachPreferencesAndNative() {
		observer.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user("u1")).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u1", activity.getCurrentUser());

		// The first page has more to come, holding an entitlement and a subscription that are both
		// current.
		updates("u1", true, receipt("pro", ProductType.ENTITLED, false), receipt("sub", ProductType.SUBSCRIPTION, false));
		// Both skus are stored as "1". The subscription also keeps its purchase date as getTime()
		// in milliseconds, 1500000000000, under "sub.purchaseTime".
		assertEquals(Arrays.asList("1", "1", "1500000000000"), Arrays.asList(prefs.getString("pro", null), prefs.getString("sub", null), prefs.getString("sub.purchaseTime", null)));
		// A reset updates request comes before the two fulfillments, which follow the receipt
		// order, and a non-reset request comes after them.
		assertEquals(Arrays.asList("updates true", "FULFILLED r-pro", "FULFILLED r-sub", "updates false"), lstStore);

		purchase("u1", PurchaseResponse.RequestStatus.SUCCESSFUL, receipt("pro2", ProductType.ENTITLED, false));
		assertEquals("1", prefs.getString("pro2", null));
		// Index 4 is the store call that follows the four above: the new purchase is fulfilled
		// with its receipt id "r-pro2".
		assertEquals("FULFILLED r-pro2", lstStore.get(4));

		Map<String, Product> products = Collections.singletonMap("pro", new ProductBuilder().setSku("pro").setProductType(ProductType.ENTITLED)
				.setDescription("d").setTitle("t").setSmallIconUrl("u").setPrice("$1").build());
		observer.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(products).build());
		shadowOf(Looper.getMainLooper()).idle();
		// The updates page and the purchase each report true, and the product map reaches native
		// as the same object that was sent.
		assertEquals(Arrays.asList("updates true", "purchase true", products), lstNative);
	}

	@Test
	public void cancellationsOtherUsersAndFailures() {
		activity.setCurrentUser("u1");
		// Seeds earlier purchases so the test can see cancellation clearing them.
		prefs.edit().putString("pro", "1").putString("sub.purchaseTime", "1500000000000").commit();
		updates("u1", false, receipt("pro", ProductType.ENTITLED, true), receipt("sub", ProductType.SUBSCRIPTION, true));
		// Canceled receipts turn both skus to "0" and empty the subscription's stored purchase
		// time.
		assertEquals(Arrays.asList("0", "0", ""), Arrays.asList(prefs.getString("pro", null), prefs.getString("sub", null), prefs.getString("sub.purchaseTime", null)));
		// Updates for another user are not recorded
		updates("u2", false, receipt("x", ProductType.ENTITLED, false));
		assertEquals(null, prefs.getString("x", null));
		// Neither the canceled receipts nor the other user's page led to a fulfillment or a
		// request.
		assertEquals(Arrays.asList(), lstStore);

		// A purchase by another user makes it current and asks for all its receipts; one already bought is not fulfilled again
		purchase("u2", PurchaseResponse.RequestStatus.ALREADY_PURCHASED, receipt("y", ProductType.ENTITLED, false));
		assertEquals("u2", activity.getCurrentUser());
		assertEquals("1", prefs.getString("y", null));
		// The only store call is the reset request for the new user's receipts. Even so, "y" is
		// stored as bought.
		assertEquals(Arrays.asList("updates true"), lstStore);
		// A failed purchase carries no receipt at all.
		purchase("u2", PurchaseResponse.RequestStatus.FAILED, null);

		observer.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
		shadowOf(Looper.getMainLooper()).idle();
		// The native callbacks follow the order of the calls above. The current user's page
		// reports true and the other user's page false. ALREADY_PURCHASED counts as a successful
		// purchase and FAILED as an unsuccessful one. The failed product response adds no entry.
		assertEquals(Arrays.asList("updates true", "updates false", "purchase true", "purchase false"), lstNative);
	}
}
