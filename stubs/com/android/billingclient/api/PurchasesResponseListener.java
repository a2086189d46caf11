// Stand-in for Play Billing's PurchasesResponseListener (same shape as the real interface).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
