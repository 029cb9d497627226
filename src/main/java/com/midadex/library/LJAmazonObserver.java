/*
 * Receives Amazon in-app purchasing callbacks and turns them into entitlement flags in the private
 * Registration preferences, each flag a SKU mapped to "1" or "0", plus a purchase time for
 * subscriptions. Each callback hands its response to an AsyncTask whose work runs in the
 * background, and outcomes reach native code on the UI thread. A successful user-data response
 * stores the user id and then asks for the full purchase history, whose pages arrive in
 * onPurchaseUpdatesResponse and are applied only when they belong to that stored user. A direct
 * purchase also switches the stored user when the account changed.
 */
package com.midadex.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Date;
import java.util.Map;

public class LJAmazonObserver implements PurchasingListener
{
    /**
     * Supplies the stored user id, the preferences and the UI thread used by every task.
     */
    private LJNativeActivity baseActivity;

    public LJAmazonObserver(LJNativeActivity pActivity)
    {
        baseActivity = pActivity;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        Log.d("NCH", "onUserDataResponse");

        // Stores the user id in the background; the task then requests the purchase history.
        GetUserIdAsyncTask getUid = new GetUserIdAsyncTask();
        getUid.execute(userDataResponse);

    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        PurchaseAsyncTask purchaseTask = new PurchaseAsyncTask();
        purchaseTask.execute(purchaseResponse);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        Log.d("NCH", "onProductDataResponse");
        ProductDataAsyncTask prodDataTask = new ProductDataAsyncTask();
        prodDataTask.execute(productDataResponse);
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        PurchaseUpdatesAsyncTask purchUpdatesTask = new PurchaseUpdatesAsyncTask();
        purchUpdatesTask.execute(purchaseUpdatesResponse);
    }

    /**
     * Applies one page of purchase history; it returns true only for a SUCCESSFUL page that
     * belongs to the stored user, and that result goes to native code.
     */
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... params) {
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            if (purchaseUpdatesResponse == null) {
                Log.d("NCH", "LJAmazonObserver::PurchaseUpdatesAsyncTask::doInBackground purchaseUpdatesResponse is null");
                return false;
            }

            String strCurrentUser = baseActivity.getCurrentUser();
          // Both ids are needed for the comparison below; without them nothing is written.
          if (purchaseUpdatesResponse.getUserData().getUserId()==null || strCurrentUser==null) {
            Log.d("NCH", "LJAmazonObserver::PurchaseUpdatesAsyncTask::doInBackground null user ids");
            return false;
          }
            SharedPreferences prefs = baseActivity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if(purchaseUpdatesResponse.getUserData().getUserId().equals(strCurrentUser))
            {
                switch(purchaseUpdatesResponse.getRequestStatus())
                {
                    case SUCCESSFUL:
                    {
                        // Every receipt is logged, but only ENTITLED and SUBSCRIPTION receipts
                        // change preferences; each one is committed separately.
                        for(final Receipt receipt : purchaseUpdatesResponse.getReceipts())
                        {
                            final String strSku = receipt.getSku();
                            Log.d("NCH", "onPurchaseUpdatesResponse - receipt: " + receipt.toString());
                            if(receipt.getProductType() == ProductType.ENTITLED)
                            {
                                // A canceled entitlement is cleared to "0"; an active one is set
                                // to "1" and reported fulfilled.
                                if(receipt.isCanceled())
                                {
                                    editor.putString(strSku, "0");
                                }
                                else
                                {
                                    editor.putString(strSku, "1");
                                    //notify Amazon after receiving receipt. Amazon will mark it to be fulfilled.
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                }
                                editor.commit();
                            }
                            if(receipt.getProductType() == ProductType.SUBSCRIPTION)
                            {
                                // The purchase time is kept as a millisecond string under the SKU
                                // plus ".purchaseTime", so SKU s bought at time 42 gives
                                // s.purchaseTime = "42".
                                long times = receipt.getPurchaseDate().getTime();
                                final String strPurchaseName = strSku + ".purchaseTime";
                                final String strPurchaseTime = "" + times;
                                // A cancellation clears the stored time only when it matches this
                                // receipt's time, so a canceled older purchase leaves a newer
                                // purchase's time in place.
                                if (receipt.isCanceled()) {
                                    editor.putString(strSku, "0");
                                    if (prefs.getString(strPurchaseName, "").equals(strPurchaseTime)) { //check of subscription is expired or not
                                        Log.d("NCH", "onPurchaseUpdatesResponse item expired. " + strPurchaseTime);
                                        editor.putString(strPurchaseName,""); //clear the purchase time (so it becomes expire for real)
                                    }
                                } 
                                else 
                                {
                                    editor.putString(strSku, "1");
                                    editor.putString(strPurchaseName, strPurchaseTime);
                                    //notify Amazon after receiving receipt. 
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                }
                                editor.commit();
                            }
                        }
                        // Unless there are no more entitlements to process for the user,
                        // call PurchasingService.getPurchaseUpdates(false) to get the next page
                        // with a new offset.
                        if (purchaseUpdatesResponse.hasMore())
                        {
                            Log.d("NCH", "onPurchaseUpdatesResponse - hasMore");
                            //call getPurchaseUpdate when there are more data to be received
                            PurchasingService.getPurchaseUpdates(false);
                        }
                    }
                    // A successful page reports true even when it had no receipts.
                    return true;

                    case NOT_SUPPORTED:
                        Log.d("NCH", "onPurchaseUpdatesResponse - NOT_SUPPORTED");
                        return false;
                    case FAILED:
                        Log.d("NCH", "onPurchaseUpdatesResponse - FAILED");
                        return false;
                }
            }

            // Reached on a user mismatch or any status not handled above.
            return false;
        }

        /**
         * Tells native code whether the page was applied.
         */
        @Override
        protected void onPostExecute(final Boolean bSuccess)
        {
            super.onPostExecute(bSuccess);
            baseActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnAmazonPurchaseUpdateResult(bSuccess);
                }
            });
        }
    }

    /**
     * Applies the receipt of a single purchase; a null anywhere in the response, such as a missing
     * receipt, throws NullPointerException and is reported as failure.
     */
    private class PurchaseAsyncTask extends  AsyncTask<PurchaseResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final PurchaseResponse... params)
        {
          try {
            final PurchaseResponse purchaseResponse = params[0];
            final String strCurrentUser = baseActivity.getCurrentUser();
            // If the purchase came from another account, that account becomes the stored user and
            // its whole history is requested.
            if(purchaseResponse.getUserData().getUserId().equals(strCurrentUser)==false) //in case the user change account without exit the app
            {
                baseActivity.setCurrentUser(purchaseResponse.getUserData().getUserId());
                //call PurchasingService.getPurchaseUpdates(true) so Amazon knows to send receipts for items that user purchased before for this user ID
                PurchasingService.getPurchaseUpdates(true);
            }
            SharedPreferences prefs = baseActivity.getSharedPreferences("Registration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            final Receipt receipt = purchaseResponse.getReceipt();
            if (receipt != null)
              Log.d("NCH", "onPurchaseResponse: receipt json:" + receipt.toJSON());

            switch (purchaseResponse.getRequestStatus())
            {
              case SUCCESSFUL:
              {
                final String strSku = receipt.getSku();
                Log.d("NCH", "onPurchaseResponse - receipt: " + receipt.toString());
                if (receipt.getProductType() == ProductType.ENTITLED)
                {
                  if (receipt.isCanceled()) {
                    editor.putString(strSku, "0");
                    Log.d("NCH", "onPurchaseResponse ENTITLED product canceled " + strSku);
                  } else {
                    Log.d("NCH", "onPurchaseResponse ENTITLED product FULFILLED " + strSku);
                    editor.putString(strSku, "1");
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                  }
                  editor.commit();
                }

                if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
                  // Unlike the history path, a canceled subscription here sets only the flag to
                  // "0" and leaves any stored purchase time as it is.
                  if (receipt.isCanceled()) {
                    editor.putString(strSku, "0");
                    Log.d("NCH", "onPurchaseResponse item canceled. " + strSku);
                  } else {
                    Log.d("NCH", "onPurchaseResponse item FULFILLED. " + strSku);
                    Date purchaseDate = receipt.getPurchaseDate();
                    Log.d("NCH", "onPurchaseResponse purchase date in string " + purchaseDate.toString());
                    long times = purchaseDate.getTime();
                    final String strPurchaseName = strSku + ".purchaseTime";
                    final String strPurchaseTime = "" + times;
                    editor.putString(strSku, "1"); 
                    Log.d("NCH", "onPurchaseResponse Purchase Name " + strPurchaseName);
                    Log.d("NCH", "onPurchaseResponse Purchase Time in int " + strPurchaseTime);
                    editor.putString(strPurchaseName, strPurchaseTime); 
                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                  }
                  editor.commit();
                }
              }
              return true;
              // Marks the SKU owned without reporting fulfillment; a missing receipt ends in the
              // null catch and reports failure.
              case ALREADY_PURCHASED:
                Log.d("NCH", "onPurchaseResponse - ALREADY_PURCHASED sku: " + receipt.getSku());
                editor.putString(receipt.getSku(), "1");
                editor.commit();
                return true;

              // Invalid SKUs and failures leave preferences untouched and report false.
              case INVALID_SKU:
                Log.d("NCH", "onPurchaseResponse - INVALID_SKU");
                return false;
              case FAILED:
                Log.d("NCH", "onPurchaseResponse - FAILED");
                return false;
            }
          } catch (NullPointerException ex){
            Log.w("NCH", "LJAmazonObserver::PurchaseAsyncTask::doInBackground", ex);
            return false;
          }
            // Reached for any status not handled above.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean bSuccess)
        {
            super.onPostExecute(bSuccess);
            baseActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Passes the outcome of the purchase to native code.
                    nativeOnAmazonPurchaseResult(bSuccess);
                }
            });
        }
    }

    /**
     * On a SUCCESSFUL response stores the user id; any other status stores nothing and leads to no
     * history request.
     */
    private class GetUserIdAsyncTask extends AsyncTask<UserDataResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final UserDataResponse... params)
        {
            final UserDataResponse userDataResponse = params[0];
            if(userDataResponse.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
                final String userId = userDataResponse.getUserData().getUserId();
                Log.d("NCH", "userId: " + userId);
                baseActivity.setCurrentUser(userId);
                return true;
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean result)
        {
            super.onPostExecute(result);
            if (result)
            {
                // onPostExecute runs on the main thread; true asks for the full history from the
                // start, which the history callback then applies.
                PurchasingService.getPurchaseUpdates(true);
            }
        }
    }

    /**
     * Any status other than FAILED passes the SKU-to-product map to native code on the UI thread;
     * nothing runs after the task finishes.
     */
    private class ProductDataAsyncTask extends AsyncTask<ProductDataResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(final ProductDataResponse... params)
        {
            final ProductDataResponse productDataResponse = params[0];
            
            if(productDataResponse.getRequestStatus() != ProductDataResponse.RequestStatus.FAILED) 
            {
                baseActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnAmazonItemDataResult(productDataResponse.getProductData());
                }
            });
              return true;
          }
          return false;
      }
    }

    /**
     * These three native callbacks are always invoked on the UI thread.
     */
    public native void nativeOnAmazonPurchaseResult(boolean result);
    public native void nativeOnAmazonPurchaseUpdateResult(boolean result);
    public native void nativeOnAmazonItemDataResult(Map<String, Product> itemData);
}
