/*
 * Gathers app-wide helpers. KotlinUtils sends log messages and exceptions to Crashlytics when
 * mobileServices reports Google services available, and to HMS analytics events otherwise.
 * Top-level extensions cover views, menus, dialogs, sharing, certificate hashes and RxJava
 * conversions. Several of these log through KotlinUtils, so the first such call initializes the
 * object, which reads from Injector at that moment. The Observable value helpers work only on
 * sources that emit synchronously on subscribe.
 */
package online.lanvavex.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.Task
import com.huawei.hms.analytics.HiAnalyticsInstance
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.data.mobileservices.MobileServices
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.widgets.RoundedProgressDialog

object KotlinUtils {

    /**
     * Unlike mobileServices, this field is filled while the object initializes, so the Injector
     * config component must be ready before any KotlinUtils member is first touched.
     */
    var hiAnalyticsInstance: HiAnalyticsInstance = Injector.getInstance().provideConfigComponent().hiAnalyticsInstance

    val mobileServices: MobileServices by lazy {
        Injector.getInstance().provideConfigComponent().mobileServices
    }

    /**
     * One Bundle is reused for every call, so each event overwrites the previous "Message" or
     * "Exception" value instead of adding a new one.
     */
    val messageBundle = Bundle()
    val exceptionBundle = Bundle()

    @JvmStatic
    fun log(message: String) {
        // Every message also goes to Logcat at error level, whichever backend then receives it.
        Log.e("asdf", "Crashlytics.log $message")

        if (mobileServices.isGmsAvailable()) {
            Crashlytics.log(message)
        } else {

            messageBundle.putString("Message", message)

            hiAnalyticsInstance.onEvent("Message", messageBundle)
        }
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e("asdf", "Crashlytics.logException", throwable)

        if (mobileServices.isGmsAvailable()) {
            Crashlytics.logException(throwable)
        } else {

            // throwable.message can be null, in which case the key is stored with a null value.
            exceptionBundle.putString("Exception", throwable.message)

            hiAnalyticsInstance.onEvent("Exception", exceptionBundle)
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = online.lanvavex.app.utils.dpToPx(context, dp)

    @JvmStatic
    fun clearBackground(dialogFragment: DialogFragment) {
        // Both assertions throw if the dialog or its window does not exist yet, so call this only
        // after the dialog has been created, for example from onStart.
        val window = dialogFragment.dialog!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun getFileProviderUri(file: File): Uri {
        return FileProvider.getUriForFile(
            LanvaVexApplication.instance,
            "ru.maturcar.app.file_provider",
            file
        )!!
    }

    @JvmStatic
    fun logMethod(obj: Any) {
        // Frame 3 is treated as the caller's frame, so adding a wrapper between the caller and
        // this method makes it report the wrong name.
        val methodName = Thread.currentThread().stackTrace[3].methodName
        log("${obj::class.java.simpleName}.$methodName ${obj.hashCode()}")
    }

    fun openUri(activity: Activity, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        activity.startActivity(intent)
    }
}

/**
 * Logs the SHA-256 and SHA-1 (hex and Base64) hashes of the app's signing certificates.
 */
@SuppressLint("PackageManagerGetSignatures")
fun Context.writeHash() {
  try {
    Log.e("asdf", "getting hash for $packageName")
    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
    for (signature in packageInfo.signatures) {
      val md = MessageDigest.getInstance("SHA-256")
      md.update(signature.toByteArray())
      val digest = md.digest()
      val hexHash = byteArrayToHex(digest).uppercase()
      // chunked(2) with joinToString(":") turns "AB12CD" into "AB:12:CD".
      Log.e("asdf", "appsflyer hash: ${hexHash.chunked(2).joinToString(":")}")
    }
  } catch (e: PackageManager.NameNotFoundException) {
    Log.e("asdf", "hash error", e)
  } catch (e: NoSuchAlgorithmException) {
    Log.e("asdf", "hash error", e)
  }
  try {
    Log.e("asdf", "getting hash for $packageName")
    val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
    for (signature in packageInfo.signatures) {
      // Repeats the lookup with SHA-1, logging the hex form and also the Base64 form of the same
      // digest.
      val md = MessageDigest.getInstance("SHA")
      md.update(signature.toByteArray())
      val digest = md.digest()
      val hexHash = byteArrayToHex(digest).uppercase()
      Log.e("asdf", "google hash: ${hexHash.chunked(2).joinToString(":")}")
      Log.e("asdf", "facebook hash: ${Base64.encodeToString(digest, 0)}")
    }
  } catch (e: PackageManager.NameNotFoundException) {
    Log.e("asdf", "hash error", e)
  } catch (e: NoSuchAlgorithmException) {
    Log.e("asdf", "hash error", e)
  }
}

private fun byteArrayToHex(ba: ByteArray): String {
  val sb = StringBuilder(ba.size * 2)
  for (b in ba)
    // "%02x" on a Byte prints two's-complement digits, so -1 becomes "ff" and 10 becomes "0a",
    // always two characters per byte.
    sb.append(String.format("%02x", b))
  return sb.toString()
}

/**
 * toInt truncates: 10 dp at density 2.75 is 27.5 and becomes 27 px.
 */
fun Context.dpToPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

fun android.view.Menu.capitalize() {
  for (i in 0 until size()) {
    val mi = getItem(i)
    // Lowercasing first makes "SAVE FILE" come out as "Save file" rather than keeping the inner
    // capitals.
    mi.title = mi.title.toString().lowercase().capitalize()
  }
}

fun com.google.android.material.navigation.NavigationView.uppercase() {
  val m = menu
  for (i in 0 until m.size()) {
    val mi = m.getItem(i)
    mi.title = mi.title.toString().uppercase()
  }
}

fun DialogFragment.clearBackground() = KotlinUtils.clearBackground(this)

fun View.addOneShotGlobalLayoutListener(action: () -> Unit) {
  viewTreeObserver.addOnGlobalLayoutListener(object :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // The listener removes itself before running action, so action runs once even if it triggers
      // another layout pass.
      viewTreeObserver.removeOnGlobalLayoutListener(this)
      action()
    }
  })
}

val View.normalizedId
  get() = if (id == View.NO_ID) "NO_ID" else resources.getResourceName(id)

fun Activity.closeKeyboard() {
  val view = this.findViewById<View>(android.R.id.content)
  val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  imm.hideSoftInputFromWindow(view.windowToken, 0)
}

inline fun <reified T : Any> Observable<*>.filterIsInstance(): Observable<T> =
  filter { it is T }.map { it as T }

/**
 * Returns Maybe because a value of the wrong type completes empty instead of emitting.
 */
inline fun <reified T : Any> Single<*>.filterIsInstance(): Maybe<T> =
  filter { it is T }.map { it as T }

fun Context.share(text: String) {
  val shareIntent = Intent(Intent.ACTION_SEND)
  shareIntent.putExtra(Intent.EXTRA_TEXT, text)
  shareIntent.type = "text/plain"
  startActivity(Intent.createChooser(shareIntent, getString(R.string.sendTo)))
}

fun View.loggedClicks(): Observable<Unit> =
  RxView.clicks(this).map(AnyToUnit).doOnNext { KotlinUtils.log("${normalizedId}.clicks") }

fun BackendServiceKt.Result.Error<*>.toast() {
  Toast.makeText(LanvaVexApplication.instance, message ?: LanvaVexApplication.instance.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
}

fun <T> Single<T>.progress(context: Context): Single<T> {
  // One dialog is built when progress is called, not per subscription, so each subscription shows
  // and dismisses that same dialog.
  val progressDialog = RoundedProgressDialog(context)
  return this
    .doOnSubscribe { progressDialog.show() }
    .doFinally { progressDialog.dismiss() }
}

/**
 * Emits the task's result once it completes; a failed task is logged and yields an empty wrapper.
 */
fun <T> Task<T>.toSingle(): Single<NullableWrapper<T>> =
  Single.create<NullableWrapper<T>> { emitter ->
    addOnCompleteListener {
      // A cancelled task is also not successful; with no exception attached it yields an empty
      // wrapper and nothing is logged.
      emitter.onSuccess(NullableWrapper(
        if (it.isSuccessful) it.result else {
          it.exception?.let { e -> KotlinUtils.logException(e) }
          null
        }
      ))
    }
  }

/**
 * Drops wrappers holding null, so the mapper overload below simply skips items whose mapping
 * returns null.
 */
fun <T> Observable<NullableWrapper<T>>.mapNotNull(): Observable<T> =
  filter { it.value != null }.map { it.value!! }

fun <T, U> Observable<T>.mapNotNull(mapper: (value: T) -> U): Observable<U> =
  map { NullableWrapper(mapper(it)) }.mapNotNull()

val <T> Observable<T>.currentValue: T
  get() {
    var value: T? = null
    // Subscribing and disposing at once captures only a value emitted during subscribe, as from a
    // BehaviorSubject. Otherwise value stays null and the assertion throws.
    subscribe { value = it }.dispose()
    return value!!
  }

fun <T> Observable<T>.tryGetCurrentValue(): T? {
  var value: T? = null
  subscribe { value = it }.dispose()
  // Returns null rather than throwing when nothing was emitted synchronously.
  return value
}

/**
 * The two-argument form called by KotlinUtils.dpToPx and by Kotlin callers that pass the context.
 * Its JVM name differs because the Context.dpToPx extension already compiles to dpToPx(Context, int).
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

/**
 * The function form of currentValue that callers import; its JVM name differs because the property
 * getter already compiles to getCurrentValue(Observable).
 */
@JvmName("currentValueOf")
fun <T> Observable<T>.getCurrentValue(): T = currentValue
