// Stand-in for the CloudPayments Android SDK (ru.cloudpayments.sdk), which Maven Central does not serve: the 3-D Secure dialog that posts PaReq/MD/TermUrl to the bank's ACS page and returns MD and PaRes to the hosting activity.
package ru.cloudpayments.sdk.three_ds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The term URL is the ACS page's origin followed by {@link #TERM_URL_PATH}. The ACS page posts MD
 * and PaRes there; the page served at the term URL must show them back as a JSON object
 * {"MD": ..., "PaRes": ...} in its body (MD and PaRes given as query parameters of the term URL
 * work too).
 */
public class ThreeDsDialogFragment extends DialogFragment {
    public static final String TERM_URL_PATH = "/WebFormPost/GetWebViewData";

    private static final String ARG_ACS_URL = "acs_url";
    private static final String ARG_MD = "md";
    private static final String ARG_PA_REQ = "pa_req";

    private boolean finished;

    public static ThreeDsDialogFragment newInstance(String acsUrl, String md, String paReq) {
        ThreeDsDialogFragment fragment = new ThreeDsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACS_URL, acsUrl);
        args.putString(ARG_MD, md);
        args.putString(ARG_PA_REQ, paReq);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        webView.setId(online.lanvavex.app.R.id.web_view_three_ds);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String acsUrl = args.getString(ARG_ACS_URL);
        final String termUrl = termUrlFor(acsUrl);

        WebView webView = view.findViewById(online.lanvavex.app.R.id.web_view_three_ds);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isTermUrl(url, termUrl)) {
                    Uri uri = Uri.parse(url);
                    String md = uri.getQueryParameter("MD");
                    String paRes = uri.getQueryParameter("PaRes");
                    if (md != null && paRes != null) {
                        complete(md, paRes);
                    }
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                if (!finished && isTermUrl(url, termUrl)) {
                    view.evaluateJavascript("document.body.innerText", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            readTermPage(value);
                        }
                    });
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    fail(String.valueOf(error.getDescription()));
                }
            }
        });

        try {
            String params = "PaReq=" + URLEncoder.encode(args.getString(ARG_PA_REQ), "UTF-8")
                    + "&MD=" + URLEncoder.encode(args.getString(ARG_MD), "UTF-8")
                    + "&TermUrl=" + URLEncoder.encode(termUrl, "UTF-8");
            webView.postUrl(acsUrl, params.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            fail(e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** value is the page text as a JavaScript string literal. */
    private void readTermPage(String value) {
        try {
            String text = new JSONArray("[" + value + "]").getString(0);
            JSONObject json = new JSONObject(text);
            complete(json.getString("MD"), json.getString("PaRes"));
        } catch (JSONException e) {
            fail("3-D Secure answer unreadable: " + e.getMessage());
        }
    }

    private void complete(String md, String paRes) {
        if (finished) {
            return;
        }
        finished = true;
        ThreeDSDialogListener listener = getListener();
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onAuthorizationCompleted(md, paRes);
        }
    }

    private void fail(String error) {
        if (finished) {
            return;
        }
        finished = true;
        ThreeDSDialogListener listener = getListener();
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onAuthorizationFailed(error);
        }
    }

    private ThreeDSDialogListener getListener() {
        Activity activity = getActivity();
        return activity instanceof ThreeDSDialogListener ? (ThreeDSDialogListener) activity : null;
    }

    private static String termUrlFor(String acsUrl) {
        Uri uri = Uri.parse(acsUrl);
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + TERM_URL_PATH;
    }

    private static boolean isTermUrl(String url, String termUrl) {
        return url != null && url.startsWith(termUrl);
    }
}
