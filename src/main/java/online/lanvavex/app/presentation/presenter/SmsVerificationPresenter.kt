/*
 * Drives the SMS code screen. The phone number and token come from the interactor's
 * phoneToTokenCache, and the typed code is held in smsCode. Submit signs in with that pair, resend
 * asks for a fresh code without a captcha, and import sends the same pair through the import call.
 * Every callback first turns loading off. The reject branches then map interactor reasons onto
 * view errors or navigation, and reasons without a branch show nothing further.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.presentation.view.SmsVerificationView

@InjectViewState
class SmsVerificationPresenter(private val smsSignInInteractor: SmsSignInInteractor,
                               private val configRepository: ConfigRepository,
                               private val userSettingsRepository: UserSettingsRepository
) : MvpPresenter<SmsVerificationView>() {

    /**
     * The typed code as the view reports it. Both signIn and import send whatever value is here
     * when clicked.
     */
    private var smsCode: String = ""

    fun onAttach() {
        viewState.setSmsCode(smsCode)

        // Going by how each is used here, first holds the phone number and second its token
        // status.
        viewState.showPhoneNumber(smsSignInInteractor.phoneToTokenCache.first)
        viewState.showTokenStatus(smsSignInInteractor.phoneToTokenCache.second)
    }

    fun onSmsCodeChanged(newCode: String) {
        smsCode = newCode
        // For example, "12345" keeps submit hidden and "123456" shows it. Only the length is
        // checked here.
        viewState.showSubmitButton(newCode.length == 6)
    }

    fun onResendCodeClick() {
        viewState.showLoading(true)
        viewState.clearCodeInput()

        with(smsSignInInteractor) {
            // The code is resent without a captcha. Success only refreshes the token status shown.
            requestSmsCode(phoneToTokenCache.first, null, object: SmsSignInInteractor.SmsTokenCallback {

                override fun onSuccess(smsToken: SmsToken) {
                    viewState.showLoading(false)
                    viewState.showTokenStatus(smsToken)
                }

                override fun onError(message: String?) {
                    viewState.showLoading(false)
                    viewState.showError(SmsVerificationView.ErrorCode.UnexpectedError)
                }
            })
        }
    }

    /**
     * Sends the same phone and code as sign-in, but through import.
     */
    fun onImpotrClick(){
        viewState.showLoading(true)

        with(smsSignInInteractor) {
            import(phoneToTokenCache.first, smsCode, object: SmsSignInInteractor.SmsSignInCallback {
                override fun onSuccess(sessionData: SessionData) {
                    viewState.showLoading(false)
                    viewState.showMap()
                }

                override fun onReject(rejectCode: SmsSignInInteractor.RejectReason, sessionData: SessionData) {
                    viewState.showLoading(false)
                    viewState.clearCodeInput()

                    when (rejectCode) {
                        SmsSignInInteractor.RejectReason.WrongCode -> viewState.showError(SmsVerificationView.ErrorCode.WrongCode)
                        SmsSignInInteractor.RejectReason.MaxNumberOfAttemptsExceeded -> viewState.showError(SmsVerificationView.ErrorCode.ExceededAttempts)
                        // Import always passes false here, while sign-in forwards
                        // sessionData.canImport.
                        SmsSignInInteractor.RejectReason.UserNotFound -> viewState.showRegistrationScreen(false)
                        SmsSignInInteractor.RejectReason.CodeHasExpired -> viewState.showError(SmsVerificationView.ErrorCode.CodeHasExpired)
                        else -> { /*VOID*/ }
                    }
                }

                override fun onError() {
                    viewState.showLoading(false)
                    viewState.showError(SmsVerificationView.ErrorCode.UnexpectedError)
                }
            })
        }
    }

    fun onSubmitClick() {
        viewState.showLoading(true)
        with(smsSignInInteractor) {
            signIn(phoneToTokenCache.first, smsCode, object:SmsSignInInteractor.SmsSignInCallback{
                override fun onSuccess(sessionData: SessionData) {
                    Analytics.event(Analytics.AnalyticsEvent.signin_result_ok, "", 0)

                    viewState.showLoading(false)

                    // When either switch is on, a user not yet validated by security goes to chat
                    // registration instead of the map.
                    if(configRepository.androidSignupChat || userSettingsRepository.isBetaFunctionsEnabled()) {

                        // A null user skips this check and falls through to showMap.
                        sessionData.user?.let {

                            if(!it.isValidatedBySecurity){
                                viewState.showChatRegistrationScreen()
                                // Returning here leaves onSuccess, so showMap below is not
                                // reached.
                                return
                            }
                        }
                    }

                    viewState.showMap()
                }

                override fun onReject(rejectCode: SmsSignInInteractor.RejectReason, sessionData: SessionData) {
                    // Logs the enum name of the reason, such as WrongCode.
                    Analytics.event(Analytics.AnalyticsEvent.signin_result_error, rejectCode.name, 0)
                    viewState.showLoading(false)
                    // Clearing the field empties smsCode too; the import offered below sends the typed code.
                    val typedCode = smsCode
                    viewState.clearCodeInput()

                    when (rejectCode) {
                        SmsSignInInteractor.RejectReason.WrongCode -> viewState.showError(SmsVerificationView.ErrorCode.WrongCode)
                        SmsSignInInteractor.RejectReason.MaxNumberOfAttemptsExceeded -> viewState.showError(SmsVerificationView.ErrorCode.ExceededAttempts)
                        SmsSignInInteractor.RejectReason.UserNotFound -> {
                            if (configRepository.androidSignupChat || userSettingsRepository.isBetaFunctionsEnabled()) {
                                viewState.showChatRegistrationScreen()
                            } else {
                                // Only this branch restores the code. Every other reject leaves it
                                // cleared.
                                smsCode = typedCode
                                viewState.showRegistrationScreen(sessionData.canImport)
                            }
                        }
                        SmsSignInInteractor.RejectReason.CodeHasExpired -> viewState.showError(SmsVerificationView.ErrorCode.CodeHasExpired)
                        // Only sign-in handles UserBlocked; in import it falls into the empty else
                        // branch.
                        SmsSignInInteractor.RejectReason.UserBlocked -> viewState.showError(SmsVerificationView.ErrorCode.UserBlocked)
                        else -> { }
                    }
                }

                override fun onError() {
                    viewState.showLoading(false)
                    viewState.showError(SmsVerificationView.ErrorCode.UnexpectedError)
                }
            })
        }
    }
}
