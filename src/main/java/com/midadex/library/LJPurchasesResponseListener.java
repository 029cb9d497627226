/*
 * Receives a Play Billing purchase query result, logs it, and passes the result and purchase list
 * to native code with the type given at construction.
 */
package com.midadex.library;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Forwards purchase query results to native code
 */
public class LJPurchasesResponseListener implements PurchasesResponseListener
{
  private String szSkuType = "";

  LJPurchasesResponseListener(String _szSkuType)
  {
    // The type must not be null, because isEmpty is called on it for every response.
    szSkuType = _szSkuType;
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
  {
    Log.d("NCH", "Purchase query result " + billingResult.toString());

    // An empty type blocks the native call, but the result is still logged.
    if (!szSkuType.isEmpty())
    {
      this.nativeOnQueryPurchasesResponse(billingResult, list, this.szSkuType);
    }
  }

  public native void nativeOnQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list, String szSkuType);
}
