/*
 * Declares the sign-in screen callbacks a presenter drives: submit button, phone number, loading,
 * captcha, SMS user consent, tech menu and errors, plus the error kinds.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.MvpView
import online.lanvavex.app.DataModels.CaptchaModel

interface SignInView : MvpView {

    fun showSubmitButton(isNeedShow: Boolean)

    fun setPhoneNumber(phoneNumber:String)

    fun showSmsVerificationScreen()

    fun showLoading(isNeedShow: Boolean)

    fun showError(errorCode: ErrorCode, message: String?)

    fun showTechMenu()

    fun showCaptcha(captcha: CaptchaModel)

    fun startSmsUserConsentWithoutCaptcha(captcha: CaptchaModel)

    fun hideCaptcha()

    fun stopRefreshAnimation()

    fun startSmsUserConsent()

    /**
     * Error kinds given to showError, each with an optional message.
     */
    enum class ErrorCode{
        SmsCodeRequestError, CaptchaRequestError
    }

}
