/*
 * Drives the phone-number sign-in screen. It keeps the typed number and enables submit only for
 * numbers the login interactor accepts. On submit it either goes straight to SMS user consent or
 * first fetches a captcha, when the cached branding asks for one. The captcha callback stores the
 * loaded model and flags it as shown, so later submits skip the fetch. requestSms sends the number
 * plus any captcha held, and on success hands that captcha to the interactor before opening the
 * verification screen.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.domain.interactor.LoginInteractor
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.presentation.view.SignInView

@InjectViewState
class SmsLoginPresenter(
    private val loginInteractor: LoginInteractor,
    private val signInInteractor: SmsSignInInteractor,
    private val brandingDataRepository: BrandingDataRepository
) : MvpPresenter<SignInView>() {

    /**
     * The last number typed, which starts empty. onAttach replays it to the view and requestSms
     * sends it.
     */
    private var phoneNumber: String = ""

    // captcha params
    private var captcha: CaptchaModel? = null

    /**
     * Only a loaded captcha sets this. Once it is true, onSubmitClick stops fetching captchas and
     * goes to SMS consent.
     */
    private var isCaptchaShowed: Boolean = false
    //------------------------------------------------
    //         PRESENTER LIFECYCLE
    //------------------------------------------------

    fun onAttach() {
        viewState.setPhoneNumber(phoneNumber)

        viewState.showTechMenu()
    }

    //------------------------------------------------
    //         INNER ACTIONS
    //------------------------------------------------

    fun onPhoneNumberChanged(phoneNumber: String) {
        this.phoneNumber = phoneNumber

        // Invalid input also hides any captcha already on screen.
        if (loginInteractor.isValidPhoneNumber(phoneNumber)) {
            viewState.showSubmitButton(true)
        } else {
            viewState.showSubmitButton(false)
            viewState.hideCaptcha()
        }
    }

    fun onSubmitClick() {
        val brandingInfo = getBrandingInfo()
        // With no cached branding, or with a captcha already loaded, the flow skips the captcha
        // check and goes straight to SMS consent.
        if (brandingInfo != null && !isCaptchaShowed) {
            if (brandingInfo.authentication.useCaptchaOnSignIn) {
                viewState.showLoading(true)
                signInInteractor.getCaptcha(captchaCallback)
            } else {
                viewState.startSmsUserConsent()
            }
        } else {
            viewState.startSmsUserConsent()
        }
        // This runs on every path, after the branch. The callbacks in requestSms and
        // captchaCallback are what turn loading off again.
        viewState.showLoading(true)
    }

    fun requestSms() {
        // captcha stays null unless a captcha has loaded. Its user text is filled in by
        // onCaptchaChanged.
        signInInteractor.requestSmsCode(phoneNumber, captcha, object: SmsSignInInteractor.SmsTokenCallback {

            override fun onSuccess(smsToken: SmsToken) {
                // The captcha is stored on the interactor only after the SMS request succeeds.
                signInInteractor.captchaCache = captcha
                viewState.showLoading(false)
                viewState.showSmsVerificationScreen()
            }

            override fun onError(message: String?) {
                viewState.showLoading(false)
                viewState.showError(SignInView.ErrorCode.SmsCodeRequestError, message)
            }
        })
    }

    fun onCaptchaChanged(captchaInput: String) {
        // This does nothing until a captcha has loaded.
        captcha?.mUserInputCaptcha = captchaInput
    }

    fun onRefreshCaptchaClick() {
        // Unlike submit, this shows no loading indicator. Both callback branches stop the refresh
        // animation.
        signInInteractor.getCaptcha(captchaCallback)
    }

    //------------------------------------------------
    //         UNDER THE HOOD
    //------------------------------------------------

    private val captchaCallback = object:SmsSignInInteractor.LoadCaptchaCallback {

        // Submit and refresh share this callback. It keeps the model, marks it shown and starts
        // consent with that captcha.
        override fun onResult(captchaModel: CaptchaModel) {
            viewState.showLoading(false)

            isCaptchaShowed = true

            captcha = captchaModel
            viewState.startSmsUserConsentWithoutCaptcha(captcha!!)

            viewState.stopRefreshAnimation()
        }

        override fun onDataNotAvailable() {
            Analytics.event(Analytics.AnalyticsEvent.signin_captcha_error, "", 0)
            viewState.showLoading(false)
            viewState.showError(SignInView.ErrorCode.CaptchaRequestError, null)
            viewState.hideCaptcha()

            viewState.stopRefreshAnimation()
        }
    }

    /**
     * This reads only the cache. A null result makes onSubmitClick skip the captcha check.
     */
    fun getBrandingInfo(): BrandingInfo? = brandingDataRepository.getCachedBrandingInfo()
}
