/*
 * Loads the url passed under EXTRA_URL into a WebView with JavaScript and DOM storage turned on.
 * Every link the page follows loads in the same WebView, the progress bar hides once a page
 * finishes, and the toolbar's up arrow finishes the activity.
 */
package online.lanvavex.app.Activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R

/**
 * Shows a web page of the service (ShowUrlService, when R.bool.useWebPageActivity is set) in a full
 * screen WebView; links stay inside it.
 */
class WebPageActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "url"

        /**
         * Built from the application context, like LoadingActivity.newIntent().
         */
        fun newIntent(url: String): Intent {
            return Intent(LanvaVexApplication.getInstance(), WebPageActivity::class.java)
                .putExtra(EXTRA_URL, url)
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_page)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Loading the url here and returning true keeps the next page inside this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }

            // The bar is only hidden, never shown again, so later pages load without it.
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<ProgressBar>(R.id.pageLoadingProgress).visibility = View.GONE
            }
        }
        // The intent has to carry a url, as newIntent always does; a missing extra throws here.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity still holds it.
        webView.destroy()
        super.onDestroy()
    }
}
