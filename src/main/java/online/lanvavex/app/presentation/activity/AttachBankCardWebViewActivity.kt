/*
 * Loads the payment URI from the intent into a WebView and reports the outcome through the static
 * resultListener in the companion, then closes with a result code. Callers set resultListener and
 * url before starting it, since both live in the companion and outlive any one instance. The
 * isCheckOne flag is shared by the page-start and progress callbacks: when set, a page whose
 * originalUrl begins with url triggers onCancel, and those callbacks set it back to true. The
 * toolbar, cancel, done and back actions all notify the listener and then finish, and finish sets
 * the cancel result while isAdded is false.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.Constants
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.di.Injector

/**
 * Shows the bank card attachment page in a WebView with back, done and cancel buttons and a progress bar
 */
class AttachBankCardWebViewActivity : AppCompatActivity() {
    /**
     * Starts as the inverse of the intent's isCheckOne extra, so an absent or false extra enables
     * the prefix check at once, while a true extra skips it until one of the page callbacks resets
     * the flag.
     */
    var isCheckOne = true
    private lateinit var webView: WebView
    /**
     * Selects the branch taken in finish; while false, finish sets the cancel result code before
     * closing.
     */
    private var isAdded = false

    private val analyticsAggregator: AnalyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().analyticAggregator
    }

    interface ResultListener {
        fun onCancel()
        fun onDone()
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attach_bank_card_web_view)

        webView = findViewById(R.id.webView)
        // Zero is a fully transparent ARGB color, letting the layout behind the WebView show
        // through.
        webView.setBackgroundColor(0)

        val paymentUri = intent.getStringExtra(EXTRA_PAYMENT_URI)
        isCheckOne = !intent.getBooleanExtra("isCheckOne", false)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            resultListener?.onCancel()
            finish()
        }

        findViewById<Button>(R.id.doneButton).setOnClickListener {
            resultListener?.onDone()
            finish()
        }

        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            resultListener?.onCancel()
            finish()
        }

        // Remote inspection of WebView content is turned on only for debuggable builds on API 19
        // and above.
        if (Build.VERSION.SDK_INT >= 19 &&
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        ) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyGoogleChromeClient()
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = true
        // EXTRA_PAYMENT_URI is required; a missing extra leaves paymentUri null and this line
        // throws NullPointerException.
        webView.loadUrl(paymentUri!!)
    }

    public override fun onDestroy() {
        // Destroys the WebView before the activity is torn down so its internal resources are
        // released.
        webView.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // With no other back handling registered, super.onBackPressed finishes the activity, which
        // runs the overridden finish.
        resultListener?.onCancel()
        super.onBackPressed()
    }

    override fun finish() {
        if (!isAdded) {
            setResult(Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE)
            super.finish()
        } else {
            isAdded = true
            super.finish()
        }
    }

    private inner class MyGoogleChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (view.originalUrl != null) {
                // indexOf(url) == 0 tests that originalUrl starts with the companion url; for
                // example url "abc" and originalUrl "abcdef" give 0 and fire onCancel, while
                // "xabc" gives 1 and does not. The flag is reset only when originalUrl is
                // non-null.
                if (isCheckOne && view.originalUrl!!.indexOf(url) == 0) {
                    resultListener?.onCancel()
                }
                isCheckOne = true
            }
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.d("WebView", consoleMessage.message())
            // Returning true marks the message as handled after it is logged under the WebView
            // tag.
            return true
        }
    }

    /**
     * Keeps navigation inside this WebView, hides the progress bar once a page has loaded and reports load errors
     */
    private inner class MyWebViewClient : WebViewClient() {
        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // On Lollipop and later the URL is loaded here and true tells the WebView not to
            // handle it again; older versions fall back to the default behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Runs after every page load, not only the first, hiding the progress bar and
            // revealing the WebView.
            findViewById<ProgressBar>(R.id.pageLoadingProgress).visibility = View.GONE
            webView.visibility = View.VISIBLE
        }

        override fun onPageStarted(view: WebView, url: String, facIcon: Bitmap?) {
            super.onPageStarted(view, url, facIcon)
            // Same prefix check as onProgressChanged, but here isCheckOne is reset to true even
            // when originalUrl is null.
            if (isCheckOne && view.originalUrl != null) {
                if (view.originalUrl!!.indexOf(AttachBankCardWebViewActivity.url) == 0) {
                    resultListener?.onCancel()
                }
            }
            isCheckOne = true
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Legacy error callback: code, description and failing URL are wrapped in a
            // ReceivedException and sent to analytics.
            analyticsAggregator.logException(
                ReceivedException(errorCode, description, failingUrl),
                "onReceivedError"
            )
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
            // API 23 form of the same report, taking code and URL from the error and request
            // objects.
            analyticsAggregator.logException(
                ReceivedException(
                    rerr.errorCode,
                    rerr.description.toString(),
                    req.url.toString()
                ), "onReceivedError"
            )
            super.onReceivedError(view, req, rerr)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // HTTP error responses are logged with their status code and reason phrase before the
            // default handling runs.
            analyticsAggregator.logException(ReceivedHttpException(errorResponse), "onReceivedHttpError")
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    private class ReceivedException internal constructor(
        errorCode: Int,
        description: String,
        failingUrl: String
    ) : Exception("code: $errorCode, description: $description, failingUrl: $failingUrl")

    private class ReceivedSslException internal constructor(sslError: SslError) :
        Exception(sslError.toString())

    @TargetApi(Build.VERSION_CODES.M)
    private class ReceivedHttpException internal constructor(webResourceResponse: WebResourceResponse) :
        Exception("code: ${webResourceResponse.statusCode}, phrase: ${webResourceResponse.reasonPhrase}")

    inner class PaymentsWebView(context: Context) :
        WebView(context.applicationContext) {

        /**
         * Returning true declares the view a text editor so the input method framework treats it
         * as accepting text.
         */
        override fun onCheckIsTextEditor(): Boolean {
            return true
        }
    }

    companion object {

        /**
         * Static, so one listener is shared by every instance and stays set after the activity
         * finishes; callers assign it before launching.
         */
        var resultListener: ResultListener? = null
        /**
         * Web View Url Key refrence
         */
        const val EXTRA_PAYMENT_URI = "paymentUri"
        /**
         * Prefix that the page-start and progress checks compare originalUrl against to decide
         * when to call onCancel.
         */
        var url = ""
    }
}
