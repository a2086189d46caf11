// Stand-in for Play Billing's ConsumeParams: holds the purchase token to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseToken(String token) { p.purchaseToken = token; return this; }

        /**
         * An unset token is accepted here, while the real build throws IllegalArgumentException.
         */
        public ConsumeParams build() { return p; }
    }
}
