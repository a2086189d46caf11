// Stand-in for Play Billing's QueryPurchasesParams: holds the product type to query.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String type) { p.productType = type; return this; }

        /**
         * A missing product type is accepted here, while the real build throws.
         */
        public QueryPurchasesParams build() { return p; }
    }
}
