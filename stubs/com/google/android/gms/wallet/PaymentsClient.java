// Stand-in for Google Pay (com.google.android.gms.wallet), which Maven Central does not serve: Google Pay is not available here: isReadyToPay answers false and loadPaymentData fails, unless a test has called setTestPaymentToken.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static volatile String testPaymentToken;

    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    /**
     * For tests only: a non-null token makes Google Pay ready, and loadPaymentData then returns
     * a payment with this gateway token; null (the default) makes it unavailable again.
     */
    public static void setTestPaymentToken(String token) {
        testPaymentToken = token;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testPaymentToken != null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String token = testPaymentToken;
        if (token == null) {
            return Tasks.forException(new ApiException(
                    new Status(WalletConstants.ERROR_CODE_SERVICE_UNAVAILABLE, "Google Pay is not available")));
        }
        int tokenizationType = request.paymentMethodTokenizationParameters != null
                ? request.paymentMethodTokenizationParameters.tokenizationType
                : WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY;
        return Tasks.forResult(new PaymentData(new PaymentMethodToken(tokenizationType, token)));
    }
}
