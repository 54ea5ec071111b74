/*
 * Turns a view into a button that writes a support email. The email holds the customer's phone,
 * name, app version, device, OS and trace ID, and the zipped debug log is attached when one
 * exists. On each click the callback-based personal data lookup is wrapped in a Maybe and combined
 * with ApplicationDebugLogger.zip. The mail app opens from the combined subscriber, and that
 * subscription is added to the activity's createDisposable.
 */
package online.lanvavex.app

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View

import io.reactivex.Maybe
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

import online.lanvavex.app.DataModels.PersonalData
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.di.Injector

object PersonalDataUtils {

    fun setupSystemLog(activity: BaseLanvavexMvpActivity, view: View) {
        view.setOnClickListener {
            val sessionRepository = Injector.getInstance().provideSessionComponent().sessionRepository
            // Success emits the data; onDataNotAvailableError completes the Maybe without a value.
            // In that case combineLatest never emits and no email is sent.
            val personalDataObservable = Maybe.create<PersonalData> { emitter ->
                sessionRepository.getPersonalData(object : SessionRepository.GetPersonalDataCallback {
                    override fun onSuccess(personalData: PersonalData) {
                        emitter.onSuccess(personalData)
                    }

                    override fun onDataNotAvailableError() {
                        emitter.onComplete()
                    }
                })
            }

            // Needs a logged-in session: if userData is null, the !! throws on the click, before
            // anything subscribes.
            val userData = sessionRepository.userData!!

            // combineLatest fires only once both sources have emitted at least once, and again for
            // each later item from either source.
            Observables
                .combineLatest(personalDataObservable.toObservable(), ApplicationDebugLogger.zip.toObservable())
                .subscribe { (personalData, zipData) ->
                    val mobileNumber = personalData.mMobilePhoneNumber

                    val appVersion = BuildConfig.VERSION_NAME
                    val device = Build.MANUFACTURER + " " + Build.MODEL
                    val os = "Android ${Build.VERSION.SDK_INT}"

                    val logEmail = Injector.getInstance().provideConfigComponent().configRepository.logEmail

                    var zipUri: Uri? = null
                    // zipData.value, when present, holds the attachment URI as first and the
                    // checksum text as second. Without it, the body reports that no log has been
                    // recorded and nothing is attached.
                    var attachedFileMd5Str = "No log file yet recorded"
                    if (zipData.value != null) {
                        zipUri = zipData.value?.first
                        attachedFileMd5Str = "\n${zipData.value?.second}"
                    }

                    val email = Intent(Intent.ACTION_SENDTO).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, "${mobileNumber}, Ver ${appVersion}, ${device}, $os")
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "Customer phone: $mobileNumber\n" +
                                    "Customer name: ${userData.name}\n" +
                                    "App version: ${appVersion}\n" +
                                    "Device: ${device}\n" +
                                    "OS: ${os}\n" +
                                    "TraceId: ${LanvaVexApplication.traceNumber}\n" +
                                    "Attachment md5: $attachedFileMd5Str"
                        )
                        if (zipUri != null) {
                            putExtra(Intent.EXTRA_STREAM, zipUri)
                        }
                        // ACTION_SENDTO with a mailto URI resolves only to email apps and
                        // addresses the configured log email.
                        data = Uri.parse("mailto:$logEmail")
                    }

                    // The intent carries no grant flags. Each matching app is therefore given read
                    // and write access to the zip URI so it can attach the file.
                    if (zipUri != null) {
                        val resInfoList = activity.packageManager.queryIntentActivities(email, PackageManager.MATCH_DEFAULT_ONLY)
                        for (resolveInfo in resInfoList) {
                            val packageName = resolveInfo.activityInfo.packageName
                            activity.grantUriPermission(
                                packageName,
                                zipUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                        }
                    }

                    // If no app handles mailto, startActivity throws ActivityNotFoundException.
                    activity.startActivity(email)
                }.addTo(activity.createDisposable)
        }
    }
}
