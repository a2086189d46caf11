// Stand-in for Play Billing's QueryPurchaseHistoryParams: holds the product type to query.
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchaseHistoryParams p = new QueryPurchaseHistoryParams();

        public Builder setProductType(String type) { p.productType = type; return this; }

        /**
         * A missing product type is accepted here, while the real build throws.
         */
        public QueryPurchaseHistoryParams build() { return p; }
    }
}
