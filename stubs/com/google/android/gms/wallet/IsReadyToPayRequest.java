// Stand-in for Google Pay (com.google.android.gms.wallet), which Maven Central does not serve: the readiness request of the old Google Pay API.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IsReadyToPayRequest {
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    final List<Integer> allowedCardNetworks = new ArrayList<>();

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final IsReadyToPayRequest request = new IsReadyToPayRequest();

        public Builder addAllowedPaymentMethods(Collection<Integer> paymentMethods) {
            request.allowedPaymentMethods.addAll(paymentMethods);
            return this;
        }

        public Builder addAllowedCardNetworks(Collection<Integer> cardNetworks) {
            request.allowedCardNetworks.addAll(cardNetworks);
            return this;
        }

        public IsReadyToPayRequest build() {
            return request;
        }
    }
}
