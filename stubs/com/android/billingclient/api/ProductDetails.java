// Stand-in for Play Billing's ProductDetails: a one-time product from the stand-in catalogue products.json.
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * No title, name, description or product type here, all of which the real ProductDetails also
 * gives.
 */
public class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, JSONObject entry) { this.id = id; offer = new OneTimePurchaseOfferDetails(entry); }

    public String getProductId() { return id; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    @Override
    public String toString() { return "ProductDetails{productId=" + id + ", " + offer.entry + "}"; }

    public static class OneTimePurchaseOfferDetails {
        private final JSONObject entry;

        OneTimePurchaseOfferDetails(JSONObject entry) { this.entry = entry; }

        public long getPriceAmountMicros() { return entry.optLong("priceAmountMicros"); }

        public String getPriceCurrencyCode() { return entry.optString("priceCurrencyCode"); }

        public String getFormattedPrice() { return entry.optString("formattedPrice"); }
    }
}
