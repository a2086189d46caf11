// Stand-in for Play Billing's PurchaseHistoryRecord: one purchase made with the stand-in BillingClient.
package com.android.billingclient.api;

/**
 * Has no getters, unlike the real record's token, signature and JSON getters.
 */
public class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) { this.purchase = purchase; }

    @Override
    public String toString() { return "PurchaseHistoryRecord. Json: " + purchase.getOriginalJson(); }
}
