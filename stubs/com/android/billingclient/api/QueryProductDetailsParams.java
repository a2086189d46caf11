// Stand-in for Play Billing's QueryProductDetailsParams: holds the products to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products = new ArrayList<>();

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final QueryProductDetailsParams p = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> list) { p.products = new ArrayList<>(list); return this; }

        /**
         * Nothing is checked here, while the real builder throws IllegalArgumentException for an
         * unset product list.
         */
        public QueryProductDetailsParams build() { return p; }
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final Product p = new Product();

            public Builder setProductId(String id) { p.productId = id; return this; }

            public Builder setProductType(String type) { p.productType = type; return this; }

            public Product build() { return p; }
        }
    }
}
