/*
 * Hosts a web view that loads the address in the launching intent's url extra, with a rotating
 * spinner shown until a page finishes. onCreate sets up the view, attaches a script bridge object
 * and two clients, then calls Go, which adds a locale-based Accept-Language header. The view
 * client routes each navigation: pages with the same scheme, host and port as the starting address
 * stay in the view, while app links, contact schemes and other sites go to other apps. The chrome
 * client asks the user before granting camera capture to a page.
 */
package online.lanvavex.app

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.util.HashMap
import java.util.Locale

class NextAppActivity : AppCompatActivity() {
  /**
   * Assigned in onCreate; any use before that throws because it is lateinit.
   */
  internal lateinit var webView: WebView
  private lateinit var imageSpinner: ImageView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_next_app)

    imageSpinner = findViewById(R.id.imageSpinner)

    // Remote inspection of page content is on only for debuggable builds on KitKat or later, where
    // this call exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
      (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true)
    }

    webView = findViewById(R.id.webView)
    webView.setBackgroundColor(Color.TRANSPARENT)
    webView.settings.javaScriptEnabled = true
    webView.settings.loadWithOverviewMode = true
    webView.settings.useWideViewPort = true
    webView.settings.domStorageEnabled = true
    webView.settings.databaseEnabled = true
    // Built from the package name, so package a.b gives /data/data/a.b/databases/.
    webView.settings.databasePath = "/data/data/" + webView.getContext().getPackageName() + "/databases/"
    webView.settings.blockNetworkLoads = false
    // File and content URLs may load, but the two false settings stop script in file: pages from
    // reading other files or other origins.
    webView.settings.allowFileAccess = true
    webView.settings.allowFileAccessFromFileURLs = false
    webView.settings.allowContentAccess = true
    webView.settings.allowUniversalAccessFromFileURLs = false
    webView.settings.mediaPlaybackRequiresUserGesture = false
    // Page script sees this object as the global bridge on any page the view loads, which is why
    // isOwnPage decides what stays in the view.
    webView.addJavascriptInterface(NextAppJavaScriptInterface(this), "bridge")
    // Inside the anonymous clients, this means the client, so the activity is kept as that for
    // package manager and dialog calls.
    val that = this
    webView.webViewClient = object : WebViewClient() {
      override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // Returning true cancels the navigation, so a missing or empty URL goes nowhere.
        if (url == null || TextUtils.isEmpty(url)) {
          return true
        }
        // intent: links open a matching app, else the fallback URL, else the store page
        if (url.startsWith("intent:")) {
          try {
            // BROWSABLE is added and component and selector are cleared, so only activities that
            // accept browser links can match.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            if (intent.resolveActivity(that.packageManager) != null) {
              startActivity(intent)
              return true
            }
            // With no matching app, an http or https browser_fallback_url is tried next: loaded
            // here when it is an own page, opened outside otherwise; other schemes fall through to
            // the store page for the intent's package.
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
            val fallbackScheme = fallbackUrl?.let { Uri.parse(it).scheme?.lowercase() }
            if (fallbackUrl != null && (fallbackScheme == "http" || fallbackScheme == "https")) {
              if (isOwnPage(fallbackUrl)) webView.loadUrl(fallbackUrl)
              else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
              return true
            }
            var marketIntent = Intent(Intent.ACTION_VIEW)
              .setData(Uri.parse("market://details?id=" + intent.getPackage()))
            if (marketIntent.resolveActivity(that.packageManager) != null) {
              startActivity(marketIntent)
            }
          } catch (e: Exception) {
          }
          // Any failure while parsing or starting is ignored above, and the link is still
          // consumed.
          return true
        }

        try {
          if(url != null && url.startsWith("sms:")){
            // Here this is the client: the helper opens the named app or its store page, then the
            // number is sent on, so sms:12345 becomes smsto:12345.
            this.installTheAppIfNeed("com.whatsapp")
            this.shareWithWhatsApp(url.replace("sms:",""))
            return true
          }else
          if(url != null && url.startsWith("mailto:")){
            var emailIntent = Intent(
              Intent.ACTION_SENDTO, Uri.parse(url))
            // Subject comes from a string resource and the body is empty; the chooser lets the
            // user pick the mail app.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refueling));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
            return true
          }else if (url.startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            startActivity(intent)
            return true
          }else if (url.startsWith("skype:")) {
            this.installTheAppIfNeed("com.skype.raider")
            var intent = Intent(Intent.ACTION_VIEW)
            var uri = Uri.parse(url)
            intent.setData(uri)
            startActivity(intent)
            return true
          }else if (url.startsWith("https://telegram.me")) {
            this.installTheAppIfNeed("org.telegram.messenger")
            var intent  = Intent(Intent.ACTION_VIEW)
            var uri =  Uri.parse(url)
            intent.setData(uri)

            // This branch has no return, so control leaves the try and reaches the final own-page
            // check, which returns true.
            startActivity(intent)
          }else if (url.startsWith("viber:")) {
            this.installTheAppIfNeed("com.viber.voip")
            var intent = Intent(Intent.ACTION_VIEW)
            var uri =  Uri.parse(url)
            intent.setData(uri)
            startActivity(intent)
            return true
          }else if (!isOwnPage(url)) {
            // Other sites open in the browser, away from the bridge
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
          }else{
            // False lets the web view load own pages itself, so they keep the bridge.
            return false
          }

        }catch(e: Exception) {
            // An exception anywhere in the routing is printed and handled by the final step below.
            e.printStackTrace()
        }

        // Reached after an exception or the telegram.me branch; an own page is loaded directly,
        // anything else is dropped, and true is returned either way.
        if (isOwnPage(url)) view.loadUrl(url)
        return true
      }

      // If the package lookup succeeds, its launch intent is started; NameNotFoundException means
      // it is absent, so its store details page opens instead.
      private fun installTheAppIfNeed(appId: String){

        val pm = that.baseContext.getPackageManager()
        try {
          pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES)
          var intent = that.baseContext.getPackageManager()
            .getLaunchIntentForPackage( appId)
          startActivity(intent)
        } catch ( e: PackageManager.NameNotFoundException) {
          val goToMarket = Intent( Intent.ACTION_VIEW)
            .setData(Uri.parse("https://play.google.com/store/apps/details?id=$appId"))

          startActivity(goToMarket)


        }
      }

      // Uses a SENDTO smsto: intent pinned to one package, wrapped in a chooser with an empty
      // title; failures are only printed.
      private fun shareWithWhatsApp (number: String) {
        try {

          val sendIntent =  Intent()
          var uri = Uri.parse("smsto:"+number)
          sendIntent.setAction(Intent.ACTION_SENDTO)
          sendIntent.setData(uri)
          sendIntent.setPackage("com.whatsapp");
          startActivity( Intent.createChooser(sendIntent, ""));

        }catch(e:Exception) {
          e.printStackTrace()
        }
      }

      // The base implementation passes the request URL to the string overload above, so newer
      // platforms get the same routing.
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
      }

      // Hides the spinner started by Go and shows the web view.
      override fun onPageFinished(view: WebView, url: String) {
        stopSpinner()
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setVisibility(View.VISIBLE)
      }

      // These overrides only defer to the base class, so errors, redirects, page starts and
      // console messages keep default handling.
      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
      }

      override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        super.onReceivedHttpError(view, request, errorResponse)
      }

      override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg)
      }

      override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
      }
    }

    webView.setWebChromeClient(object : WebChromeClient() {
      // Only a video capture resource opens a dialog, which grants just that resource on OK and
      // denies on Cancel or dismissal.
      @RequiresApi(21)
      override fun onPermissionRequest(request: PermissionRequest?) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
          var r: Array<String> = request!!.getResources();
          for (i in r){
            if(i == "android.webkit.resource.VIDEO_CAPTURE"){
              AlertDialog.Builder(that)
                .setMessage("Allow camera access for " + request.origin.toString() + "?")
                .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(arrayOf("android.webkit.resource.VIDEO_CAPTURE")) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
                .setOnCancelListener { request.deny() }
                .show()
            }
          }
        }
      }

      override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        super.onConsoleMessage(message, lineNumber, sourceID)
      }

      override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
      }
    })

    // The activity must be started with a url extra; without one the !! throws and onCreate fails.
    val url = intent.getStringExtra("url")!!
    this.Go(url)
  }

  /**
   * Starts the spinner and loads with an Accept-Language header, so locale en_US sends en-US; the
   * header goes with this request.
   */
  fun Go(url: String) {
    startSpinner()
    val headers = HashMap<String, String>()
    val l: String? = Locale.getDefault().toString()
    headers["Accept-Language"] = l!!.replace("_", "-")
    webView.loadUrl(url, headers)
  }

  // The bridge is for the pages of the address this screen was opened with: same scheme, host and port.
  private fun isOwnPage(url: String): Boolean {
    // Reads the launch url extra on each call; Uri.getPort gives -1 without an explicit port, so a
    // URL with no port and the same URL with :443 count as different.
    val own = Uri.parse(intent.getStringExtra("url"))
    val page = Uri.parse(url)
    return page.scheme == own.scheme && page.host == own.host && page.port == own.port
  }

  private fun startSpinner() {
    imageSpinner.setVisibility(View.VISIBLE)
    imageSpinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_infinite))
  }

  /**
   * Internal, so other classes in the module can also end the spinner.
   */
  internal fun stopSpinner() {
    imageSpinner.setVisibility(View.GONE)
    imageSpinner.clearAnimation()
  }


}
