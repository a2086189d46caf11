// Stand-in for Play Billing's BillingFlowParams: holds the products a billing flow is launched for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> products = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            p.products = new ArrayList<>(list);
            return this;
        }

        /**
         * Builds with no check here, unlike Play Billing, which throws when no product details
         * were given.
         */
        public BillingFlowParams build() { return p; }
    }

    public static class ProductDetailsParams {
        ProductDetails details;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) { p.details = details; return this; }

            public ProductDetailsParams build() { return p; }
        }
    }
}
