// Stand-in for the CloudPayments Android SDK (ru.cloudpayments.sdk), which Maven Central does not serve: receives the 3-D Secure outcome.
package ru.cloudpayments.sdk.three_ds;

public interface ThreeDSDialogListener {
    void onAuthorizationCompleted(String md, String paRes);

    void onAuthorizationFailed(String error);
}
