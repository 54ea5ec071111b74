/*
 * Shows a card-attaching payment page in a WebView inside an AlertDialog and reports the outcome
 * to the hosting activity. newInstance stores the URL in the fragment arguments. onCreateDialog
 * builds the dialog, loads that URL and keeps navigation inside the WebView, hiding the progress
 * bar once a page finishes. The hosting activity must implement ActionsListener, which onAttach
 * checks. The done button sets mDone before calling onDone, so the later dismissal does not also
 * report a cancel.
 */
package online.lanvavex.app.presentation.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import online.lanvavex.app.Activities.LanvaVexDialogFragment;
import online.lanvavex.app.R;

public class AttachCardDialogFragment extends LanvaVexDialogFragment {

    private static final String ARG_PAYMENT_URI = "AttachCardDialogFragment_payment_uri";

    private ActionsListener mListener;
    private ProgressBar mPageLoadingProgress;
    /**
     * Set only by the done button and read in onDismiss to decide whether closing the dialog
     * counts as a cancel.
     */
    private boolean mDone;

    public static AttachCardDialogFragment newInstance(final String paymentUrl) {
        AttachCardDialogFragment paymentsDialog = new AttachCardDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_PAYMENT_URI, paymentUrl);

        paymentsDialog.setArguments(arguments);

        return paymentsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Keeps this fragment instance, with its listener and flag, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);

        View view = requireActivity().getLayoutInflater()
                .inflate(R.layout.fragment_attach_bank_card_dialog, null);
        FrameLayout container = view.findViewById(R.id.container_payment_webView);
        mPageLoadingProgress = view.findViewById(ru.maturcar.app.R.id.pageLoadingProgress);

        // PaymentsWebView reports itself as a text editor, so the input method treats it as
        // editable; JavaScript is enabled so the payment page's scripts run.
        WebView webView = new PaymentsWebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        AlertDialog paymentAlertDialog = new AlertDialog.Builder(requireContext())
                .setView(view)
                .setTitle(R.string.attach_card_title)
                .setNegativeButton(R.string.attach_card_chancel_button_label, (dialog, which) -> mListener.onCancel())
                .setPositiveButton(R.string.attach_card_done_button_label, (dialog, which) -> {
                    mDone = true;
                    mListener.onDone();
                })
                .create();

        // requireArguments throws if the fragment has no arguments, so instances must come from
        // newInstance.
        webView.loadUrl(requireArguments().getString(ARG_PAYMENT_URI));
        container.addView(webView);

        return paymentAlertDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Failing here lets the button lambdas and onDismiss call mListener without checking it.
        if (!(context instanceof ActionsListener))
            throw new RuntimeException("Parent activity must implement ActionsListener");

        mListener = (ActionsListener) getActivity();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Dismissing the dialog reports cancel unless the done button has been pressed.
        if (!mDone) mListener.onCancel();
        super.onDismiss(dialog);
    }

    /**
     * Callbacks to the hosting activity: onDone after the done button, onCancel when the dialog
     * closes any other way.
     */
    public interface ActionsListener {
        void onDone();

        void onCancel();
    }

    public static class PaymentsWebView extends WebView {
        public PaymentsWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            // Returning true lets the keyboard connect to this view, so form fields on the payment
            // page can receive typed input.
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Loads every link in this same WebView rather than handing it to another app;
            // returning true marks the navigation as handled here.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same behaviour as the String overload, with the URL read from the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, including redirects; nothing in this class makes the
            // spinner visible again.
            mPageLoadingProgress.setVisibility(View.GONE);
        }
    }
}
