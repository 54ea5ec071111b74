/*
 * Defines the contract for an account session: login state, the cached session, user and selected
 * car, an observable of session changes, and the sign-in, sign-up, refresh and personal-data
 * requests. Each request reports back through one of the nested callback interfaces. Errors reach
 * callers as small integer codes defined in those callbacks' companions. Three balance methods
 * together decide when a negative-balance warning should appear.
 */
package online.lanvavex.app.data.repository

import io.reactivex.Observable
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.PersonalData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.utils.NullableWrapper

interface SessionRepository {
    val isLoggedIn: Boolean

    var sessionData: SessionData?

    var userData: UserData?

    var selectedCar: CarData?

    val orderState: OrderState?

    val observable: Observable<NullableWrapper<SessionData>>

    fun car(): CarData?
    fun refreshUserData(refreshCallback: RefreshCallback? = null)

    fun signIn(login: String, password: String, signInCallback: SignInCallback)
    fun signUp(registrationModel: RegistrationView.RegistrationModel, signUpCallback: SignUpCallback)

    fun getPersonalData(callback: GetPersonalDataCallback)


    fun cancelWork()

    fun hasOrder(): Boolean

    fun clean()

    fun needToShowNegativeBalanceWarning(): Boolean

    fun setIsNeedToShowNegativeBalanceWarning()

    fun updateNegativeBalanceFlag()

    interface SignInCallback {
        fun onSignInSuccess(sessionData: SessionData)
        // The code is one of the companion constants below. WRONG_CREDENTIALS is used when the
        // server answers but does not log the user in.
        fun onError(code: Int, message: String?)


        companion object {
            const val RESPONSE_MESSAGE_ERROR_CODE = 0
            const val BAD_RESPONSE_ERROR_CODE = 1
            const val EXCEPTION_ERROR_CODE = 2
            const val WRONG_CREDENTIALS = 3
        }
    }

    interface RefreshCallback {
        /**
         * The downloading flag is true when data is still expected and the caller may retry. It is
         * false when the request failed without that prospect.
         */
        fun onDataNotAvailable(downloading: Boolean)
        fun onLoggedOut()
        fun onSuccess(sessionData: SessionData)
    }


    interface SignUpCallback {

        companion object {
            const val RESPONSE_MESSAGE_ERROR_CODE = 0
            const val BAD_RESPONSE_ERROR_CODE = 1
            const val EXCEPTION_ERROR_CODE = 2
        }

        fun onSignUpSuccess()
        /**
         * The code is one of this interface's companion constants.
         */
        fun onFail(code: Int, errorMessage: String?)
    }

    interface GetPersonalDataCallback {
        fun onSuccess(personalData: PersonalData)
        fun onDataNotAvailableError()
    }
}
