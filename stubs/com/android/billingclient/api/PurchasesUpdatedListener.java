// Stand-in for Play Billing's PurchasesUpdatedListener (same shape as the real interface).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
