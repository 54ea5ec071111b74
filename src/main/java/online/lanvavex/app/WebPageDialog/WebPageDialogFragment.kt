/*
 * Shows a web page in a full-screen dialog with a close button, a cancel or agree button and
 * optional extra buttons built from ButtonDefinition items. Callers go through show or
 * newInstance, which set plain fields; onCreateView then builds the buttons, configures the
 * WebView, sends special URL schemes to other apps and loads the page with an Accept-Language
 * header. Page file uploads start in the chrome client's onShowFileChooser, which keeps the page's
 * callback and launches a chooser; onActivityResult later answers that callback and clears it, so
 * each launch pairs with one result. In agreement mode the dialog closes only through the
 * agreement button, which records the URL in preferences. Every dismissal runs the caller's
 * callback and blanks the WebView.
 */
package online.lanvavex.app.WebPageDialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.Analytics
import online.lanvavex.app.R

class WebPageDialogFragment() : LanvaVexDialogFragment() {
    /**
     * Visible and rotating from just before the page load until onPageFinished hides it.
     */
    private lateinit var imageSpinner: ImageView
    private lateinit var webView: WebView
    /**
     * Written only when the agreement button is pressed in agreement mode; otherwise it is never
     * touched.
     */
    private var pref: SharedPreferences? = null
    private var url: String = ""
    /**
     * Invoked by the onDismiss override, and directly by the cancel button when the fragment has
     * no dialog.
     */
    private var onDismiss: (() -> Unit)? = null
    /**
     * When true, the close button is hidden and inert, the cancel button is relabelled, and the
     * back key is swallowed.
     */
    private var isUseAgreement: Boolean = false
    /**
     * Each entry becomes one extra button in layoutButtons, added in list order.
     */
    private var additionalButtons: List<ButtonDefinition>? = null

    companion object {
        /**
         * Request code checked by the legacy branch of onActivityResult.
         */
        private const val FILECHOOSER_RESULTCODE = 1
        /**
         * Request code sent with the file chooser and checked by the newer branch of
         * onActivityResult.
         */
        private const val INPUT_FILE_REQUEST_CODE = 1
        private const val TAG: String = "lanvavex"

        /**
         * Builds the fragment through newInstance and shows it with an empty tag.
         */
        @JvmStatic
        @JvmOverloads
        fun show(
            url: String,
            fragmentManager: FragmentManager,
            additionalButtons: List<ButtonDefinition>? = null,
            isUseAgreement: Boolean = false,
            pref: SharedPreferences? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            newInstance(url, additionalButtons, isUseAgreement, pref, onDismiss).show(fragmentManager, "")
        }

        fun newInstance(
            url: String,
            additionalButtons: List<ButtonDefinition>? = null,
            isUseAgreement: Boolean = false,
            pref: SharedPreferences? = null,
            onDismiss: (() -> Unit)? = null
        ): WebPageDialogFragment {
            // Values are set on fields and not in arguments, so they are not restored if the
            // system recreates the fragment; onCreateView closes such a dialog.
            val f = WebPageDialogFragment()

            f.pref = pref
            f.url = url
            f.isUseAgreement = isUseAgreement
            f.additionalButtons = additionalButtons
            f.onDismiss = onDismiss
            return f
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.web_page_dialog_fragment, container, false)
        imageSpinner = layout.findViewById(R.id.imageSpinner)

        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
        // in agreement mode.
        val closeButton = layout.findViewById<ImageButton>(R.id.close_button)
        if (isUseAgreement) {
            closeButton.visibility = View.INVISIBLE
        }
        closeButton.setOnClickListener {
            if (!isUseAgreement) {
                dismiss()
            }
        }
        val cancelButton = layout.findViewById<Button>(ru.maturcar.app.R.id.buttonCancel)
        if (isUseAgreement) {
            cancelButton.setText(R.string.agreement)
        }
        cancelButton.setOnClickListener {
            // Only with both preferences and agreement mode is the page URL stored under
            // use_agreement; apply writes it asynchronously before the analytics event fires.
            if (pref != null && isUseAgreement) {
                with(pref!!.edit()) {
                    putString("use_agreement", url)
                    apply()
                }
                Analytics.event(Analytics.AnalyticsEvent.signin_license_ok, "", 0)
            }
            dismiss()
            // When the fragment is used without a dialog, the dialog's dismiss path does not reach
            // the onDismiss override, so the callback is called here instead.
            if (dialog == null) {
                if (onDismiss != null) onDismiss!!()
            }
        }
        // Back key is swallowed while the use agreement is shown
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && isUseAgreement) {
                event.action
                true
            } else false
        })

        val layoutButtons: LinearLayout = layout.findViewById<LinearLayout>(R.id.layoutButtons)
        if (additionalButtons != null) {
            // For example, two definitions add two buttons after the existing ones, each sized to
            // the cancel button once it is laid out.
            for (i in 0 until additionalButtons!!.size) {
                val buttonDefinition: ButtonDefinition = additionalButtons!![i]
                val newButton = Button(context)
                layoutButtons.addView(newButton)
                newButton.text = getString(buttonDefinition.TextResourceId)
                // Read after the cancel button is laid out, since its height and width are zero
                // before layout.
                cancelButton.post {
                    newButton.height = cancelButton.height
                    newButton.width = cancelButton.width
                }
                // Appearance ButtonDark is the primary filled style and ButtonLight the light style;
                // any other value leaves the platform default button look.
                when (buttonDefinition.ButtonAppearance) {
                    ButtonDefinition.ButtonDark -> {
                        newButton.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorPrimary
                            )
                        )
                        // Sharing the cancel button's layout params gives the new button the same
                        // weights and margins inside layoutButtons.
                        newButton.layoutParams = cancelButton.layoutParams
                        newButton.setTextColor(Color.WHITE)
                    }
                    ButtonDefinition.ButtonLight -> {
                        newButton.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.textLightButton
                            )
                        )
                        newButton.layoutParams = cancelButton.layoutParams
                        newButton.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorPrimary
                            )
                        )
                    }
                }
                // Buttons without OnClick do nothing when tapped. With one, the dialog closes only
                // if run returns normally; a thrown exception is printed and the dialog stays
                // open.
                if (buttonDefinition.OnClick != null) {
                    newButton.setOnClickListener {
                        try {
                            buttonDefinition.OnClick.run()
                            dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        webView = layout.findViewById<WebView>(R.id.webView)
        // A transparent background lets the dialog layout and spinner show through until the page
        // draws; onPageFinished sets it again.
        webView.setBackgroundColor(0x00000000)
        webView.settings.javaScriptEnabled = true
        webView.settings?.domStorageEnabled = true
        // File and content URLs may load, but pages from file URLs get no access to other file or
        // cross-origin content.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowContentAccess = true
        webView.settings.allowUniversalAccessFromFileURLs = false

        // Supplies the file chooser used by HTML file inputs and the blank video poster.
        webView.webChromeClient = MyGoogleChromeClient()
        // The page is laid out using its viewport and zoomed out to fit the screen width.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        webView.webViewClient = object : WebViewClient() {
            // Returning true means this method handled the URL and the WebView does not load it;
            // returning false lets the WebView load it normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url == null || TextUtils.isEmpty(url))
                    return true

                // Intent URLs are parsed with BROWSABLE added and component and selector cleared.
                // Then, in order: an installed handler is started; otherwise browser_fallback_url
                // loads in this WebView; otherwise the store listing for the intent's package is
                // opened. A parse failure is swallowed and the URL is not loaded.
                if (url.startsWith("intent:")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        if (intent.resolveActivity(activity!!.packageManager) != null) {
                            activity!!.startActivity(intent);
                            return true
                        }
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null) {
                            webView.loadUrl(fallbackUrl)
                            return true
                        }
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + intent.getPackage()))
                        if (marketIntent.resolveActivity(requireContext().packageManager) != null) {
                            activity!!.startActivity(marketIntent);
                        }
                        return true
                    } catch (e: Exception) {
                    }
                    return true
                }
                try {
                    // The text after the prefix is used as the phone number, so sms:+123 becomes
                    // smsto:+123. The target app is launched or its store page opened first, and
                    // then the share chooser is shown.
                    if (url.startsWith("sms:")) {
                        installTheAppIfNeed("com.whatsapp")
                        shareWithWhatsApp(url.replace("sms:", ""))
                    } else if (url.startsWith("mailto:")) {
                        // Opens a mail chooser for the mailto address with the subject from
                        // R.string.refueling and an empty body.
                        val email = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                        /* Fill it with Data */
                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.refueling))
                        email.putExtra(Intent.EXTRA_TEXT, "")
                        startActivity(Intent.createChooser(email, "Send email..."))
                    } else if (url.startsWith("tel:")) {
                        // ACTION_DIAL only fills in the number in the dialer, so no call
                        // permission is needed; it returns at once without reaching the load
                        // below.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startActivity(intent)
                        return true
                    } else if (url.startsWith("skype:")) {
                        // As with the other app schemes, the app is launched or its store page
                        // opened, and then a VIEW intent for the original URL is sent.
                        installTheAppIfNeed("com.skype.raider")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } else if (url.startsWith("https://telegram.me")) {
                        installTheAppIfNeed("org.telegram.messenger")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } else if (url.startsWith("viber:")) {
                        installTheAppIfNeed("com.viber.voip")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } else
                        return false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached after an sms, mailto, skype, telegram or viber handler runs or throws;
                // only a web URL is still loaded in the WebView.
                if (url.startsWith("https://")) view.loadUrl(url)
                return true
            }

            // Runs for each finished page, including redirects and the about:blank loaded on
            // dismiss.
            override fun onPageFinished(view: WebView, url: String) {
                stopSpinner()
                webView.setBackgroundColor(0x00000000)
            }
        }
        // A dialog the system recreated has lost its page, preferences and callback, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return layout
        }
        // The spinner starts before loadUrl, so it covers the whole first load until
        // onPageFinished.
        startSpinner()
        val headers: MutableMap<String, String> = HashMap()
        // The default locale such as en_US becomes en-US, the hyphen form the header expects.
        var locale = Locale.getDefault().toString()
        locale = locale.replace("_", "-")
        headers["Accept-Language"] = locale
        webView.loadUrl(url, headers)
        return layout
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, once the dialog window exists, so the dialog fills the screen
        // instead of using its default size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Single-URI callback used only by the legacy branch of onActivityResult, which clears it
     * after answering.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * The page's pending upload callback; at most one is held, and it is cleared after its result
     * is delivered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Returned by the legacy branch when the result has no intent.
     */
    private var capturedImageURI: Uri? = null

    /**
     * Handles page file inputs by offering a camera capture and an image picker in one chooser,
     * and supplies a blank poster for video elements.
     */
    private inner class MyGoogleChromeClient : WebChromeClient() {
        // For Android >= 5.0
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallbackValue: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // A request still waiting is answered with null first, so the page's earlier chooser
            // counts as cancelled rather than left pending.
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
            }
            filePathCallback = filePathCallbackValue

            // The camera option is offered only when some activity can handle image capture.
            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent!!.resolveActivity(requireActivity().packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Unable to create Image File", ex)
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The file: prefix makes Uri.parse in onActivityResult produce a file URI for
                    // the captured photo.
                    cameraPhotoPath =
                        "file:" + photoFile!!.absolutePath
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile)
                    )
                } else {
                    // If no file could be created, the camera option is dropped and the chooser
                    // offers only the picker.
                    takePictureIntent = null
                }
            }

            // The picker is limited to openable image content.
            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "image/*"

            // Yields either no extra intent or just the camera intent.
            val intentArray: Array<Intent> = listOfNotNull(takePictureIntent).toTypedArray()
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)

            // True tells the WebView the chooser was handled and filePathCallback will be answered
            // later.
            return true
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            // A 50 by 50 ARGB_8888 bitmap is created blank, so the poster shows as transparent.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Set when a capture file is created; used when a result comes back without intent data.
     */
    private var cameraPhotoPath: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other requests, or ones with no pending callback, go to the superclass
            // unchanged.
            if (requestCode != INPUT_FILE_REQUEST_CODE || filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent)
                return
            }

            var results: Array<Uri>? = null

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // Capture apps that write to EXTRA_OUTPUT often return no data, so a null intent
                // is read as a camera photo at cameraPhotoPath.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        val uri = Uri.parse(cameraPhotoPath)
                        results = arrayOf(uri)
                    }
                } else {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        val uri = Uri.parse(dataString)
                        results = arrayOf(uri)
                    }
                }
            }

            // A null results array, from a cancel or an empty pick, tells the page nothing was
            // chosen; clearing afterwards keeps the next chooser from cancelling an answered
            // request.
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Like the branch above, unrelated results or a missing callback are passed to the
            // superclass.
            if (requestCode != FILECHOOSER_RESULTCODE || uploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent)
                return
            }

            val result: Uri? = if (resultCode != Activity.RESULT_CANCELED) {
                null
            } else {
                try {
                    if (intent == null) capturedImageURI else intent.data
                } catch (e: Exception) {
                    Log.e("lanvavex", e.toString(), e)
                    null
                }
            }

            // The legacy callback is answered once and then cleared.
            uploadMessage!!.onReceiveValue(result)
            uploadMessage = null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so the inflated layout uses the whole window.
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The caller's callback runs before the page is blanked; loading about:blank stops the
        // page's scripts and media.
        if (onDismiss != null) onDismiss!!()
        webView.loadUrl("about:blank")
        super.onDismiss(dialog)
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val imageFile = File.createTempFile(
            imageFileName, /* prefix */ ".jpg", /* suffix */ storageDir /* directory */
        )
        return imageFile
    }

    /**
     * The infinite rotation is loaded fresh on each call and attached to the spinner image.
     */
    private fun startSpinner() {
        imageSpinner.visibility = View.VISIBLE
        imageSpinner.startAnimation(
            AnimationUtils.loadAnimation(
                activity,
                R.anim.rotate_infinite
            )
        )
    }

    /**
     * Hiding alone would leave the animation attached, so it is cleared too.
     */
    private fun stopSpinner() {
        imageSpinner.visibility = View.GONE
        imageSpinner.clearAnimation()
    }

    /**
     * setPackage limits the SENDTO intent to that one app; failures such as no matching activity
     * are printed and ignored.
     */
    private fun shareWithWhatsApp(phone: String) {
        try {
            val uri: Uri = Uri.parse("smsto:" + phone)
            val i = Intent(Intent.ACTION_SENDTO, uri)
            i.setPackage("com.whatsapp")
            startActivity(Intent.createChooser(i, ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks whether the package is installed; if it is, its launcher activity is started, and if
     * not, its store page is opened through a VIEW intent. Callers then send their own intent
     * after this.
     */
    private fun installTheAppIfNeed(packageName: String) {
        val pm: PackageManager = requireContext().packageManager
        val app_installed = try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (app_installed) {
            startActivity(requireContext().packageManager.getLaunchIntentForPackage(packageName))
        } else {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
}
