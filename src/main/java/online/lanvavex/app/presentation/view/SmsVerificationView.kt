/*
 * Declares the SMS verification screen callbacks: code input, submit and loading, phone number,
 * token status, errors and navigation to map or registration.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import online.lanvavex.app.DataModels.SmsToken

interface SmsVerificationView : MvpView {

    fun showSubmitButton(isNeedShow: Boolean)

    fun setSmsCode(code: String)

    fun showMap()

    fun showError(errorCode: ErrorCode)

    fun showRegistrationScreen(isCanImport: Boolean)

    fun showChatRegistrationScreen()

    fun showPhoneNumber(phoneNumber: String)

    fun showTokenStatus(smsToken: SmsToken)

    fun showLoading(isNeedShow: Boolean)

    fun clearCodeInput()

    /**
     * Error kinds shown through showError; this view's errors carry no message text.
     */
    enum class ErrorCode {
        WrongCode, ExceededAttempts, CodeHasExpired, UnexpectedError, UserBlocked
    }
}
