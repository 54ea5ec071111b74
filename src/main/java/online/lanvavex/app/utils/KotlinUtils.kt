package online.lanvavex.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.crashlytics.android.Crashlytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import java.io.File
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.data.mobileservices.MobileServices
import online.lanvavex.app.presentation.di.Injector

object KotlinUtils {

    /**
     * Resolved eagerly when the object is first touched, unlike mobileServices.
     */
    var hiAnalyticsInstance: HiAnalyticsInstance = Injector.getInstance().provideConfigComponent().hiAnalyticsInstance

    val mobileServices: MobileServices by lazy {
        Injector.getInstance().provideConfigComponent().mobileServices
    }

    /**
     * The bundles are shared and reused, so each call overwrites the previous value under the same
     * key.
     */
    val messageBundle = Bundle()
    val exceptionBundle = Bundle()

    @JvmStatic
    fun log(message: String) {
        Log.e("asdf", "Crashlytics.log $message")

        // GMS devices report to Crashlytics; the rest send analytics events instead.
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

            // Only the message is sent, so a throwable without a message produces a null value.
            exceptionBundle.putString("Exception", throwable.message)

            hiAnalyticsInstance.onEvent("Exception", exceptionBundle)
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = online.lanvavex.app.utils.dpToPx(context, dp)

    @JvmStatic
    fun clearBackground(dialogFragment: DialogFragment) {
        // Valid only once the dialog has been created; before that this throws.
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
        // Index 3 is taken as the caller of logMethod; wrapping this call in another helper shifts
        // the frame.
        val methodName = Thread.currentThread().stackTrace[3].methodName
        log("${obj::class.java.simpleName}.$methodName ${obj.hashCode()}")
    }

    fun openUri(activity: Activity, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        activity.startActivity(intent)
    }
}
