// Stand-in for Play Billing's BillingClientStateListener (same shape as the real interface).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
