/*
 * Lets JavaScript in a WebView page read device, app, session, translation and branding data,
 * change the status bar colour, and move to other screens. Methods marked @JavascriptInterface are
 * the ones a page can call once this object is registered with a WebView, and such calls arrive on
 * a background thread rather than the main thread. Data is not cached here but read on each call
 * through Injector singletons. Getters return plain or JSON strings and some return null when
 * nothing is stored. Colour and navigation methods cast the held Context to Activity, so they need
 * an Activity-backed instance.
 */
package online.lanvavex.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.presentation.activity.BankCardsActivity
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.di.Injector

import org.json.JSONObject

class NextAppJavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun getDeviceId(): String {
        // On Android 8.0 and later this ID is scoped to the app signing key and user, so other
        // apps see a different value.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @SuppressLint("HardwareIds")
    @JavascriptInterface
    fun getDeviceModel(): String {
        // Manufacturer and model are joined by one space, for example "Google Pixel 7".
        return Build.MANUFACTURER + " " + Build.MODEL
    }

    @JavascriptInterface
    fun getAppVersion(): String {
        return BuildConfig.VERSION_NAME
    }

    @JavascriptInterface
    fun getPlatformVersion(): String {
        // Sent as the API level in decimal, for example "28" on Android 9, not the release name.
        return Build.VERSION.SDK_INT.toString()
    }

    @JavascriptInterface
    fun getPlatformType(): String {
        return "Android"
    }

    @SuppressLint("MissingPermission")
    @JavascriptInterface
    fun getLocation(): String? {
        try {
            // Only the cached fix from the GPS provider is read and no new fix is requested, so
            // the result is null when no fix is cached or when permission is missing and the
            // SecurityException is swallowed.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location != null) {
                // The result is a JSON object such as {"lat":52.5,"lon":13.4}.
                val o = JSONObject()
                o.put("lat", location.latitude)
                o.put("lon", location.longitude)
                return o.toString()
            }
        } catch (ignore: SecurityException) {
        }

        return null
    }

    @JavascriptInterface
    fun getTargetName(): String {
        return "maturcar"
    }

    @JavascriptInterface
    fun getSessionId(): String {
        return Injector.getInstance().provideApplicationComponent().userSettingsRepository.sessionId
    }

    @JavascriptInterface
    fun getTranslations(): String {
        var translations = ""
        // With no cached table this returns an empty string rather than null; otherwise the map is
        // serialised as one JSON object.
        if (TranslationTable.cache.value != null) {
            translations = JSONObject(TranslationTable.cache.value!!.toMap()).toString()
        }
        return translations
    }

    @JavascriptInterface
    fun getUserState(): String? {
        var res: String? = null
        // Returns null when no user is in the session; otherwise Gson serialises the user object's
        // fields to JSON.
        val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData
        if (userData != null) {
            res = Gson().toJson(userData)
        }
        return res
    }

    @JavascriptInterface
    fun showTranslationCodes(): Boolean {
        return Injector.getInstance().provideApplicationComponent().userSettingsRepository.isShowTranslationCodes
    }

    @JavascriptInterface
    fun setTitleBarColor(color: String) {
        // An empty string is ignored silently, with no error passed back to the page.
        if (TextUtils.isEmpty(color)) {
            return
        }

        // Throws ClassCastException when the context is not an Activity.
        val activity = context as Activity
        // Window.statusBarColor exists only from API 21, so on older releases the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            val parsed = try {
                // A missing "#" is added, so "FF0000" and "#FF0000" give the same colour; input
                // that cannot be parsed leaves the bar unchanged.
                Color.parseColor(if (color.startsWith("#")) color else "#$color")
            } catch (e: IllegalArgumentException) {
                return
            }
            // Bridge calls arrive off the main thread, and the window must be changed on the UI
            // thread.
            activity.runOnUiThread { window.statusBarColor = parsed }
        }
    }

    @JavascriptInterface
    fun getBrandingSettings(): String? {
        // Returns null until branding info has been cached.
        val brandingInfo = Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo() ?: return null
        return Gson().toJson(brandingInfo)
    }

    @JavascriptInterface
    fun goToLoginScreen() {
        // With no cached branding, nothing happens and this screen stays open.
        val brandingInfo = Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo() ?: return

        val nextActivityClass = when (brandingInfo.authentication.authenticationMode) {
            AuthMode.Sms -> SmsLoginActivity::class.java
            AuthMode.Password -> PasswordLoginActivity::class.java
        }

        val intent = Intent(context, nextActivityClass)
        // CLEAR_TOP removes activities above an existing instance of the target, and SINGLE_TOP
        // lets that instance take the intent through onNewIntent instead of being recreated.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(intent)

        // The login screen is started before this screen finishes, and the map refresh runs before
        // finish().
        val activity = context as Activity
        beforeActivityFinish()
        activity.finish()
    }

    @JavascriptInterface
    fun goToCarsMapScreen() {
        // No activity is started; closing this screen reveals whatever lies beneath it in the
        // task.
        val activity = context as Activity
        beforeActivityFinish()
        activity.finish()
    }

    @JavascriptInterface
    fun goToBankCardsScreen() {
        // Any failure, including a context that is not an Activity, is logged rather than thrown
        // back to the page.
        try {
            val activity = context as Activity
            val i = Intent(activity, BankCardsActivity::class.java)
            activity.startActivity(i)
        } catch (ex: Exception) {
            Log.e("lanvavex", "", ex)
        }
    }

    @JavascriptInterface
    fun goBack() {
        // Behaves the same as goToCarsMapScreen: refresh the map, then close.
        val activity = context as Activity
        beforeActivityFinish()
        activity.finish()
    }

    // Refreshes the map data before the web screen is closed.
    fun beforeActivityFinish() {
        Injector.getInstance().provideMapComponent().mapPresenter.refreshData("NextApp")
    }
}
