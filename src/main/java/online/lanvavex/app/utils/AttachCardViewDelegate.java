/*
 * Starts the bank-card attachment flow for a payment URI. It uses a native flow, an in-app web
 * view or an external viewer. It first installs a result listener on the web view activity's
 * companion; both callbacks have empty bodies. It then asks AttachBankCardActivity whether it
 * launched natively. Only if not does a boolean resource decide between the web view and an
 * ACTION_VIEW intent.
 */
package online.lanvavex.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import online.lanvavex.app.AttachBankCardActivity;
import online.lanvavex.app.R;
import online.lanvavex.app.presentation.activity.AttachBankCardWebViewActivity;

public class AttachCardViewDelegate {
    public interface CloudPaymentContract {
        String NAME = "cloudpayments";
    }

    /**
     * Request code sent with the web view launch, so the result comes back to the calling activity
     * tagged with it.
     */
    private static final int REQUEST_BANK_CARD_WEB_VIEW = 888;

    public static void showAttachCardScreen(Activity activity, String paymentUri) {
        AttachBankCardWebViewActivity.Companion.setResultListener(new AttachBankCardWebViewActivity.ResultListener() {
            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {

            }
        });

        // When nativeLaunched reports true, no other screen is started.
        if (!AttachBankCardActivity.Companion.nativeLaunched(activity, paymentUri)) {

            if (activity.getResources().getBoolean(R.bool.useWebViewForPaymentUrl)) {
                final Intent intent = new Intent(activity.getApplicationContext(), AttachBankCardWebViewActivity.class);
                intent.putExtra("paymentUri", paymentUri);

                // isCheckOne is true only when paymentUri begins with the web view activity's URL,
                // since indexOf must return 0. A match later in the string still gives false.
                if (paymentUri.indexOf(AttachBankCardWebViewActivity.Companion.getUrl()) == 0)
                    intent.putExtra("isCheckOne", true);
                else intent.putExtra("isCheckOne", false);

                activity.startActivityForResult(intent, REQUEST_BANK_CARD_WEB_VIEW);
            } else {
                // Otherwise the URI goes to whatever app handles ACTION_VIEW, started with request
                // code 0.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
