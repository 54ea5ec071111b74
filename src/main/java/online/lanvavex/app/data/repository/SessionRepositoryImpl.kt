/*
 * Keeps the session in a PaperCache under a fixed key and exposes that cache's observable. The
 * user, order state, car and login getters all derive from the cached SessionData. Sign-up,
 * sign-in, refresh and personal-data calls go to RestApi through anonymous ResponseCallbacks.
 * These callbacks translate RestApi error codes into the repository's own callback codes. Only
 * sign-in results are posted to the UI through networkExecutor; the others call back directly from
 * the RestApi callback. A downloading flag allows one refresh request at a time. A
 * negative-balance flag, re-checked after each successful sign-in or refresh, lets the warning
 * show once per stretch of negative balance.
 */
package online.lanvavex.app.data.repository

import android.util.Log
import io.reactivex.Observable
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.PersonalData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.executor.NetworkExecutor
import online.lanvavex.app.data.local.PaperCache
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.utils.NullableWrapper

class SessionRepositoryImpl(
        private val networkExecutor: NetworkExecutor,
        private val backendService: RestApi,
        val userSettingsRepository: UserSettingsRepository,
        private val pushService: PushService,
        private val analyticAggregator: AnalyticAggregator
) : SessionRepository {

    /**
     * Holds the only stored copy of the session. The sessionData and userData setters and clean()
     * all write through it.
     */
    private val cache: PaperCache<SessionData>
    override val observable: Observable<NullableWrapper<SessionData>>
    /**
     * Starts true so the first negative balance seen triggers the warning. Showing the warning
     * clears it; a non-negative balance after sign-in or refresh, or a positive balance when the
     * warning is checked, sets it again.
     */
    private var isNeedToShowNegativeBalanceWarning = true
    /**
     * Proxies selectedCarValue, which lives only in memory and is not written to the cache.
     */
    override var selectedCar: CarData?
        get() = selectedCarValue
        set(car) {
            selectedCarValue = car
        }

    override var sessionData: SessionData?
        get() = cache.value
        set(data) {
            cache.value = data
        }

    /**
     * Set to true by cancelWork and reset to false at the start of each refreshUserData.
     */
    private var isCancelled: Boolean = false

    var selectedCarValue: CarData? = null

    /**
     * Null when there is no session, no user or no order.
     */
    override val orderState: OrderState?
        get() {
            val order =
                    cache.value?.user
                            ?.getOrder()
            return order?.state
        }

    override var userData: UserData?
        get() {
            return cache.value?.user
        }
        set(userData) {
            // Requires an existing session, because with sessionData null the !! throws. The whole
            // cached value is replaced with a copy that carries the new user.
            cache.value = sessionData!!.copy (user =  userData)
        }

    override val isLoggedIn: Boolean
        get() {
            return sessionData != null && sessionData!!.loggedIn
        }


    /**
     * True from the moment a refresh request is sent until either of its callbacks runs.
     */
    private var downloading = false
    /**
     * Replaced by every accepted refreshUserData call, so refresh results go only to the latest
     * caller.
     */
    private var refreshCallback: SessionRepository.RefreshCallback? = null
    var retryDelay = 3000L

    init {
        cache = PaperCache(KEY_SESSION_DATA, SessionData::class.java)
        observable = cache.observable
    }

    override fun signUp(registrationModel: RegistrationView.RegistrationModel, signUpCallback: SessionRepository.SignUpCallback) {
        backendService.signUp(registrationModel, object : RestApi.ResponseCallback<Unit> {
            override fun onSuccess(responseData: Unit) {
                signUpCallback.onSignUpSuccess()
                userSettingsRepository.isNeedRefreshToken = true
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                // NULL_RESPONSE maps to BAD_RESPONSE_ERROR_CODE. CONNECTION_LOST and any unknown
                // code map to EXCEPTION_ERROR_CODE.
                when (code) {

                    RestApi.ResponseErrorCode.RESPONSE_MESSAGE_ERROR_CODE -> signUpCallback.onFail(SessionRepository.SignUpCallback.RESPONSE_MESSAGE_ERROR_CODE, message)
                    RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE -> signUpCallback.onFail(SessionRepository.SignUpCallback.EXCEPTION_ERROR_CODE, message)
                    RestApi.ResponseErrorCode.NULL_RESPONSE -> {
                        signUpCallback.onFail(SessionRepository.SignUpCallback.BAD_RESPONSE_ERROR_CODE, message)
                    }
                    RestApi.ResponseErrorCode.CONNECTION_LOST -> signUpCallback.onFail(SessionRepository.SignUpCallback.EXCEPTION_ERROR_CODE, message)

                    else -> {
                        signUpCallback.onFail(SessionRepository.SignUpCallback.EXCEPTION_ERROR_CODE, message)

                    }
                }
            }
        })
    }

    override fun signIn(login: String, password: String, signInCallback: SessionRepository.SignInCallback) {
        Log.d("lanvavex", "${this::class.java.simpleName} Create sign in request")
        backendService.signIn(login, password, object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(responseData: SessionData) {

                Log.d("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} Get sign in response")

                // A successful reply can still carry loggedIn false. That case is reported as
                // wrong credentials, and nothing is cached.
                if (responseData.loggedIn) {
                    // The session must be cached before updateNegativeBalanceFlag, which reads
                    // sessionData!!.user!!. A logged-in reply with a null user would therefore
                    // throw there.
                    sessionData = responseData
                    updateNegativeBalanceFlag()
                    android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/signin success")
                    userSettingsRepository.isNeedRefreshToken = true
                    analyticAggregator.setupUserInfo(responseData.user)
                    onSignInSuccess(responseData)
                } else {
                    android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/signin Rejected")
                    onError(SessionRepository.SignInCallback.WRONG_CREDENTIALS, "Wrong login or password")
                }
            }


            override fun onDataNotAvailable(code: Int, message: String?) {
                android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/signin error occurred")

                when (code) {

                    RestApi.ResponseErrorCode.RESPONSE_MESSAGE_ERROR_CODE -> onError(SessionRepository.SignInCallback.RESPONSE_MESSAGE_ERROR_CODE, message)
                    RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE -> onError(SessionRepository.SignInCallback.EXCEPTION_ERROR_CODE, message)
                    RestApi.ResponseErrorCode.NULL_RESPONSE -> {
                        android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/signin data not available")
                        onError(SessionRepository.SignInCallback.BAD_RESPONSE_ERROR_CODE, message)
                    }
                    RestApi.ResponseErrorCode.CONNECTION_LOST -> onError(SessionRepository.SignInCallback.EXCEPTION_ERROR_CODE, message)

                    else -> {
                        onError(SessionRepository.SignInCallback.EXCEPTION_ERROR_CODE, message)

                    }
                }
            }

            private fun onSignInSuccess(data: SessionData) {
                // Both the success and the error outcome are posted to the UI through
                // networkExecutor.postOnUi.
                networkExecutor.postOnUi(Runnable { signInCallback.onSignInSuccess(data) })
            }

            private fun onError(code: Int, message: String?) {
                networkExecutor.postOnUi(Runnable { signInCallback.onError(code, message) })
            }
        })
    }


    override fun refreshUserData(refreshCallback: SessionRepository.RefreshCallback?) {
        // While a refresh is in flight, the new caller gets onDataNotAvailable(true) and its
        // callback is not stored. Only the earlier caller hears the result.
        if (downloading) {
            refreshCallback?.onDataNotAvailable(true)
            return
        }
        this.refreshCallback = refreshCallback
        isCancelled = false
        refresh()
    }

    /**
     * Public and callable directly, in which case it reuses whatever callback was last stored. It
     * repeats the in-flight check for that path.
     */
    fun refresh() {
        Log.d("lanvavex", "${this::class.java.simpleName} Create user info request")
        if (downloading) {
            refreshCallback?.onDataNotAvailable(true)
            return
        }
        // Set before the request is sent; both response branches clear it again.
        downloading = true
        backendService.getSessionData(object : RestApi.ResponseCallback<SessionData> {
            override fun onSuccess(sessionData: SessionData) {
                android.util.Log.d("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} Get user info response")
                downloading = false
                // Cached even when loggedIn is false, so a logged-out reply replaces the session
                // and isLoggedIn turns false.
                this@SessionRepositoryImpl.sessionData = sessionData
                // Skipped if the response has no user, as updateNegativeBalanceFlag asserts it is
                // present.
                if (sessionData.user != null) updateNegativeBalanceFlag()
                if (sessionData.loggedIn) {
                    android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/userinfo success")
                    val user = sessionData.user
                    // The push token is handed on only when the reply includes a user.
                    user?.let { pushService.sendTokenIfNeeded(it.fcmId) }
                    refreshCallback?.onSuccess(sessionData)
                } else {
                    android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/userinfo need login")
                    refreshCallback?.onLoggedOut()
                }
            }


            override fun onDataNotAvailable(code: Int, message: String?) {
                android.util.Log.i("lanvavex", "" + this@SessionRepositoryImpl.javaClass.simpleName + " /profile/userinfo executeHttpRequest returned null ")
                downloading = false

                // Message and exception errors report onDataNotAvailable(true). Connection loss, a
                // null response and unknown codes report false. Connection loss also marks the
                // work as cancelled first.
                when (code) {
                    RestApi.ResponseErrorCode.CONNECTION_LOST -> {
                        cancelWork()
                        refreshCallback?.onDataNotAvailable(false)
                    }

                    RestApi.ResponseErrorCode.RESPONSE_MESSAGE_ERROR_CODE -> refreshCallback?.onDataNotAvailable(true)
                    RestApi.ResponseErrorCode.EXCEPTION_ERROR_CODE -> refreshCallback?.onDataNotAvailable(true)

                    RestApi.ResponseErrorCode.NULL_RESPONSE -> {
                        android.util.Log.i("lanvavex", "${this@SessionRepositoryImpl.javaClass.simpleName} /profile/userinfo data not available")
                        refreshCallback?.onDataNotAvailable(false)
                    }

                    else -> {
                        refreshCallback?.onDataNotAvailable(false)

                    }
                }
            }
        })
    }


    override fun cancelWork() {
        isCancelled = true
    }

    override fun hasOrder(): Boolean {
       // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 0. With orders null
       // the result is false, with an empty list 0 > 0 is false, and with two orders it is true.
       return userData?.orders?.let { userData?.orders?.size ?: 0  > 0 } ?: false
    }

    /**
     * Any failure code is collapsed into a single onDataNotAvailableError. Both results are
     * delivered directly, without posting to the UI.
     */
    override fun getPersonalData(getPersonalDataCallback: SessionRepository.GetPersonalDataCallback) {

        backendService.getPersonalData(object : RestApi.ResponseCallback<PersonalData> {

            override fun onSuccess(responseData: PersonalData) {
                getPersonalDataCallback.onSuccess(responseData)
            }

            override fun onDataNotAvailable(code: Int, message: String?) {
                getPersonalDataCallback.onDataNotAvailableError()
            }
        })
    }

    override fun car(): CarData? {
        // Derived from the current order in the cached session, independent of selectedCar.
        return sessionData?.user?.getOrder()?.car
    }


    override fun clean() {
        // Only the cached session is cleared. The negative-balance flag and selectedCarValue keep
        // their values.
        cache.value = null
    }

    override fun needToShowNegativeBalanceWarning(): Boolean {
        // Example: with the flag true and a balance of -5, the first call returns true and clears
        // the flag. Later calls at -5 or 0 return false. At a balance of 10 the flag is set again
        // and the call returns false.
        if (sessionData?.user == null) {
            return false
        }
        val balance = sessionData!!.user!!.getCustomersBalance()
        if (isNeedToShowNegativeBalanceWarning && balance < 0) {
            isNeedToShowNegativeBalanceWarning = false
            return true
        }
        if (balance > 0) {
            isNeedToShowNegativeBalanceWarning = true
        }
        return false
    }

    override fun setIsNeedToShowNegativeBalanceWarning() {
        isNeedToShowNegativeBalanceWarning = true
    }

    override fun updateNegativeBalanceFlag() {
        if (!isNeedToShowNegativeBalanceWarning) {
            // Requires a session with a user, since both !! throw otherwise. Here a balance of 0
            // re-arms the flag, whereas needToShowNegativeBalanceWarning re-arms it only above 0.
            if (sessionData!!.user!!.getCustomersBalance() >= 0) {
                isNeedToShowNegativeBalanceWarning = true
            }
        }
    }

    companion object {
        private const val KEY_SESSION_DATA = "sessionData"
    }

}
