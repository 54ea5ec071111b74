// Stand-in for Google Pay (com.google.android.gms.wallet), which Maven Central does not serve: the result of the payment sheet, carried in the activity result intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private static final String EXTRA_TOKENIZATION_TYPE = "com.google.android.gms.wallet.PaymentData.tokenizationType";
    private static final String EXTRA_TOKEN = "com.google.android.gms.wallet.PaymentData.token";

    private final PaymentMethodToken paymentMethodToken;

    PaymentData(PaymentMethodToken paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA_TOKENIZATION_TYPE, paymentMethodToken.getPaymentMethodTokenizationType());
        data.putExtra(EXTRA_TOKEN, paymentMethodToken.getToken());
    }

    /** The payment data in the intent, or null when it carries none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_TOKEN)) {
            return null;
        }
        return new PaymentData(new PaymentMethodToken(
                data.getIntExtra(EXTRA_TOKENIZATION_TYPE, WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY),
                data.getStringExtra(EXTRA_TOKEN)));
    }
}
