/*
 * Stand-in for Play Billing's AcknowledgePurchaseParams (see BillingClient).
 */
package com.android.billingclient.api;

/**
 * Carries nothing: setPurchaseToken drops the token, which the library's params keep.
 */
public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
