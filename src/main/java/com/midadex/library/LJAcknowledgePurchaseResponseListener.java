/*
 * Receives the billing library's result for a purchase acknowledgment and only logs it; no state
 * is changed.
 */
package com.midadex.library;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class LJAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener
{
    /**
     * Listener methods for billing
     */

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("NCH", "Purchase query result " + billingResult.toString() );
    }
}
