/*
 * Drives phone-based sign-in against the backend: fetch a captcha, request an SMS code, then
 * submit that code through either signIn or import. Every backend call is asynchronous and reports
 * back through the nested callback interfaces. The last captcha and the last phone number with its
 * token are kept on the instance. This lets requestSmsCode reuse the captcha from getCaptcha, and
 * lets signIn or import default to the phone from requestSmsCode, so those defaults assume that
 * order of calls. A sign-in response is first written to SessionRepository and then mapped to
 * success, a RejectReason or an error.
 */
package online.lanvavex.app.domain.interactor

import android.util.Log
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.SettingsController
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository

class SmsSignInInteractor(private val backendService: RestApi,
                          val sessionRepository: SessionRepository,
                          private val userSettingsRepository: UserSettingsRepository,
                          private val analyticAggregator: AnalyticAggregator) {
    /**
     * Holds the phone exactly as the caller typed it, not the digit-only form, paired with the
     * token from the last successful requestSmsCode. Only that success path replaces it, and the
     * private setter lets callers read it but not overwrite it.
     */
    var phoneToTokenCache: Pair<String, SmsToken> = ("" to SmsToken())
        private set

    /**
     * Set by each successful getCaptcha and used by requestSmsCode whenever it is given no captcha
     * of its own; stays null until a captcha has loaded.
     */
    var captchaCache: CaptchaModel? = null

    interface LoadCaptchaCallback {
        fun onResult(model: CaptchaModel)
        fun onDataNotAvailable()
    }

    interface SmsTokenCallback {
        fun onSuccess(smsToken: SmsToken)
        fun onError(message: String? = null)
    }

    interface SmsSignInCallback {
        fun onSuccess(sessionData: SessionData)
        fun onError()
        /**
         * Gets the full SessionData alongside the reason, because the session is stored even when
         * login is refused.
         */
        fun onReject(reason: RejectReason, sessionData: SessionData)
    }

    /**
     * Caller-facing mirror of the non-success login codes; the server's Rejected code surfaces
     * here as WrongCode.
     */
    enum class RejectReason {
        WrongCode,
        MaxNumberOfAttemptsExceeded,
        UserNotFound,
        CodeHasExpired,
        UserBlocked
    }

    fun requestSmsCode(phoneNumber: String, model: CaptchaModel?, callback: SmsTokenCallback) {
        // Only digits go to the backend, while the cache below keeps the original formatting. An
        // explicit captcha wins; otherwise the cached one is sent, which is null if getCaptcha has
        // not yet succeeded.
        backendService.requestSmsToken(getRawPhoneNumber(phoneNumber), model ?: captchaCache, object : RestApi.ResponseCallback<SmsToken> {
            override fun onSuccess(responseData: SmsToken) {
                phoneToTokenCache = phoneNumber to responseData
                Log.d("sms", responseData.toString())
                callback.onSuccess(responseData)
            }

            // The HTTP code is dropped; only the server's message, possibly null, reaches the
            // caller.
            override fun onDataNotAvailable(code: Int, message: String?) {
                callback.onError(message)
            }
        })
    }

    fun getCaptcha(loadCaptchaCallback: LoadCaptchaCallback){
        backendService.getCaptcha(object : RestApi.ResponseCallback<CaptchaModel>{
            override fun onSuccess(responseData: CaptchaModel) {
                captchaCache = responseData
                loadCaptchaCallback.onResult(responseData)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                loadCaptchaCallback.onDataNotAvailable()
            }

        })
    }

    fun getCustomMenu(locale: String){
        backendService.getCustomItemJson(locale, object: RestApi.ResponseCallback<String>{
            override fun onSuccess(responseData: String) {
                // Hands the raw response body to the SettingsController singleton; on failure
                // nothing is called, so the settings keep whatever state they already had.
                SettingsController.getInstance().init(responseData)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
            }
        })
    }

    /**
     * The phone defaults to the one cached by the last successful requestSmsCode, so callers that
     * omit it must request a code first.
     */
    fun signIn(phoneNumber: String = phoneToTokenCache.first, smsCode: String, smsSignInCallback: SmsSignInCallback) {
        backendService.smsSignIn(getRawPhoneNumber(phoneNumber), smsCode, object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(responseData: SessionData) {
                // Stored before the result is inspected, so the repository holds the response for
                // every outcome, including a null or rejected login code.
                sessionRepository.sessionData = responseData
                // A missing login code counts as an error even though the request itself
                // succeeded. Login codes not listed here fall to the empty else branch and reach
                // no callback.
                when (responseData.loginResult) {
                    null -> smsSignInCallback.onError()
                    SessionData.LoginCode.LoggedIn -> {
                        sessionRepository.updateNegativeBalanceFlag()
                        userSettingsRepository.isNeedRefreshToken = true
                        // The caller is notified before analytics and push registration run, so
                        // its handler sees the session but not their effects.
                        smsSignInCallback.onSuccess(responseData)
                        analyticAggregator.setupUserInfo(responseData.user)

                        // Every value in this map is null when the response has no user. The
                        // registration call is skipped entirely when GetInstance returns null.
                        val fieldSetVar = mapOf("id" to responseData.user?.id, "phoneNumber" to responseData.user?.phoneNumber, "email" to responseData.user?.email, "firstName" to responseData.user?.firstName, "lastName" to responseData.user?.surname)
                        MindboxPushService.GetInstance()?.RequestRegistrationUser(fieldSetVar)
                    }
                    SessionData.LoginCode.Rejected -> smsSignInCallback.onReject(RejectReason.WrongCode, responseData)
                    SessionData.LoginCode.MaxNumberOfAttemptsExceeded -> smsSignInCallback.onReject(RejectReason.MaxNumberOfAttemptsExceeded, responseData)
                    // Saves the phone as registration data, in the form passed in rather than
                    // digits only, so a following registration can start with it. This happens
                    // after the callback has already fired.
                    SessionData.LoginCode.UserNotFound -> {
                        smsSignInCallback.onReject(RejectReason.UserNotFound, responseData)
                        val r = userSettingsRepository.getRegistrationData()
                        r.phoneNumber = phoneNumber
                        userSettingsRepository.setRegistrationData(r)
                    }
                    SessionData.LoginCode.CodeHasExpired -> smsSignInCallback.onReject(RejectReason.CodeHasExpired, responseData)
                    SessionData.LoginCode.UserBlocked -> smsSignInCallback.onReject(RejectReason.UserBlocked, responseData)
                    else -> {}
                }
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                smsSignInCallback.onError()
            }
        })
    }

    /**
     * Same flow as signIn but through importDB. Here a LoggedIn result does not register the user
     * for push.
     */
    fun import(phoneNumber: String = phoneToTokenCache.first, smsCode: String, smsSignInCallback: SmsSignInCallback) {
        backendService.importDB(
            getRawPhoneNumber(phoneNumber), smsCode,

            object : RestApi.ResponseCallback<SessionData> {
                override fun onSuccess(responseData: SessionData) {
                    sessionRepository.sessionData = responseData
                    when (responseData.loginResult) {
                        null -> smsSignInCallback.onError()
                        SessionData.LoginCode.LoggedIn -> {
                            sessionRepository.updateNegativeBalanceFlag()
                            userSettingsRepository.isNeedRefreshToken = true
                            smsSignInCallback.onSuccess(responseData)
                            analyticAggregator.setupUserInfo(responseData.user)
                        }
                        SessionData.LoginCode.Rejected -> smsSignInCallback.onReject(RejectReason.WrongCode, responseData)
                        SessionData.LoginCode.MaxNumberOfAttemptsExceeded -> smsSignInCallback.onReject(RejectReason.MaxNumberOfAttemptsExceeded, responseData)
                        SessionData.LoginCode.UserNotFound -> {
                            smsSignInCallback.onReject(RejectReason.UserNotFound, responseData)
                            val r = userSettingsRepository.getRegistrationData()
                            r.phoneNumber = phoneNumber
                            userSettingsRepository.setRegistrationData(r)
                        }
                        SessionData.LoginCode.CodeHasExpired -> smsSignInCallback.onReject(RejectReason.CodeHasExpired, responseData)
                        SessionData.LoginCode.UserBlocked -> smsSignInCallback.onReject(RejectReason.UserBlocked, responseData)
                        else -> {}
                    }
                }

                // Unlike requestSmsCode, the code and message are discarded and the caller only
                // gets a bare onError.
                override fun onDataNotAvailable(code: Int, message: String?) {
                    smsSignInCallback.onError()
                }
            }
        )
    }

    /**
     * Strips every non-digit character, so "+7 (912) 345-67-89" becomes "79123456789".
     */
    private fun getRawPhoneNumber(phoneNumber: String): String = phoneNumber.replace("[^\\d]".toRegex(), "")

}
