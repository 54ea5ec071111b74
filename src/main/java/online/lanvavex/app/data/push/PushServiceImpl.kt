/*
 * Keeps the device push token in user settings and keeps the backend in step with it.
 * registerToken stores a new token, flags it for refresh and forwards it to analytics and Mindbox.
 * sendTokenIfNeeded and unregisterToken fetch the current token on the io scheduler and store it
 * if it changed. They then call the backend inside a Completable, observe on the main thread and
 * only log the outcome. The first flag gates sendTokenIfNeeded: after one successful send, later
 * calls return at once until resetFirst sets it back to true.
 */
package online.lanvavex.app.data.push

import android.util.Log
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.UserSettingsRepository

class PushServiceImpl(
        private val backendService: RestApi,
        internal val userSettingsRepository: UserSettingsRepository,
        private val analyticAggregator: AnalyticAggregator,
        private val pushIdService: PushIdService) : PushService {

    override fun resetFirst() {
        first = true
    }

    /**
     * True until a token send succeeds. It is shared between sendTokenIfNeeded, the success
     * callback and resetFirst.
     */
    internal var first = true
    override fun registerToken(token: String) {
        with(userSettingsRepository) {
            pushToken = token
            // Setting the flag makes the next sendTokenIfNeeded post the token even when it equals
            // the server's id.
            isNeedRefreshToken = true
        }
        analyticAggregator.setCustomData("push_notification_token", token)
        MindboxPushService.GetInstance()?.RegisterFirebaseToken(token)
    }

    override fun sendTokenIfNeeded(serverFcmId: String?) {
        // After a successful send, nothing is fetched or sent until resetFirst is called.
        if (!first) return
        val completable = pushIdService.getToken().subscribeOn(Schedulers.io())
                .map {
                    // A null or empty token, or one equal to the stored token, leaves the settings
                    // unchanged. The fetched value passes downstream either way.
                    if (it.isNullOrEmpty().not() && it != userSettingsRepository.pushToken) {
                        with(userSettingsRepository) {
                            pushToken = it
                            isNeedRefreshToken = true
                        }
                    }
                    it
                }
                .flatMapCompletable { fcmId ->
                    // When no refresh is needed the emitter is left pending.
                    Completable.create { emitter ->
                        if (userSettingsRepository.isNeedRefreshToken || fcmId != serverFcmId) {
                            // Sends the stored token, not fcmId. The two differ only when fcmId
                            // was null or empty, which kept the older stored value. For example, a
                            // null serverFcmId and a non-empty fcmId make the ids differ, so a
                            // send happens.
                            backendService.registerPushToken(userSettingsRepository.pushToken,
                                    object : RestApi.ResponseCallback<Unit> {
                                        override fun onSuccess(responseData: Unit) {
                                            Log.d("lanvavex", "${this@PushServiceImpl.javaClass.simpleName} Token send successful")
                                            // Clearing the refresh flag and first stops any repeat
                                            // sends until a new token or a resetFirst.
                                            userSettingsRepository.isNeedRefreshToken = false
                                            first = false
                                            emitter.onComplete()
                                        }

                                        override fun onDataNotAvailable(errorCode: Int, message: String?) {
                                            Log.d("lanvavex", "${this@PushServiceImpl.javaClass.simpleName} Token send error")
                                            // The flag stays set and first stays true, so the next
                                            // sendTokenIfNeeded tries again. A null message
                                            // becomes the text "null" in the Throwable.
                                            userSettingsRepository.isNeedRefreshToken = true
                                            emitter.onError(Throwable("$message"))
                                        }
                                    })
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        // Errors and completion are only logged; no caller learns the result.
        completable.subscribeBy(onError = { Log.d("lanvavex", "Token send error: ${it.message}") },
                onComplete = { Log.d("lanvavex", "Token send: onComplete()") })
    }

    /**
     * Not gated by first: every call fetches the token and asks the backend to unregister the
     * fetched fcmId.
     */
    override fun unregisterToken() {
        val completable = pushIdService.getToken()
                .subscribeOn(Schedulers.io())
                .map {
                    // Same update as in sendTokenIfNeeded, so unregistering can still overwrite
                    // the stored token and set the refresh flag.
                    if (it.isNullOrEmpty().not() && it != userSettingsRepository.pushToken) {
                        with(userSettingsRepository) {
                            pushToken = it
                            isNeedRefreshToken = true
                        }
                    }
                    it
                }
                .flatMapCompletable { fcmId ->
                    Completable.create { emitter ->
                        backendService.unregisterPushToken(fcmId,
                                object : RestApi.ResponseCallback<Unit> {
                                    override fun onSuccess(responseData: Unit) {
                                        Log.d("lanvavex", "${this@PushServiceImpl.javaClass.simpleName} Token unregistered successful")
                                        emitter.onComplete()
                                    }

                                    override fun onDataNotAvailable(errorCode: Int, message: String?) {
                                        Log.d("lanvavex", "${this@PushServiceImpl.javaClass.simpleName} Token unregister error")
                                        // The refresh flag is left untouched on unregister
                                        // failure.
                                        emitter.onError(Throwable("$message"))
                                    }
                                })
                    }
                }.observeOn(AndroidSchedulers.mainThread())
        completable.subscribeBy(onError = { Log.d("lanvavex", "UnregisterToken: ${it.message}") },
                onComplete = { Log.d("lanvavex", "UnregisterToken: onComplete()") })
    }
}
