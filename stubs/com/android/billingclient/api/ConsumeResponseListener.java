// Stand-in for Play Billing's ConsumeResponseListener (same shape as the real interface).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
