package online.lanvavex.app.presentation.presenter;

import android.net.Uri;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.PotentialClient;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.brandinginfo.AuthMode;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase;
import online.lanvavex.app.presentation.view.RegistrationView;

/**
 * Holds the sign-up form in one RegistrationModel. The view gets that model through fillFromModel
 * and writes its text fields, check boxes and captcha input into it; the five document photos
 * come in through the on...Picked methods.
 */
public class RegistrationPresenter extends MvpPresenter<RegistrationView> {

    private final UserSettingsRepository mUserSettingsRepository;
    private final BrandingDataRepository mBrandingDataRepository;
    private final ValidateRegistrationInputUseCase mValidateRegistrationInputUseCase;
    private final RegisterUserUseCase mRegisterUserUseCase;
    private final AttachBankCardUseCase mAttachBankCardUseCase;
    private final AnalyticAggregator mAnalyticAggregator;
    private final UnfinishedRegistrationUseCase mUnfinishedRegistrationUseCase;

    /**
     * Starts from the form saved by an earlier visit; only its exposed fields were saved, so the
     * passwords, photos and captcha always start empty.
     */
    private final RegistrationView.RegistrationModel mRegistrationModel;

    public RegistrationPresenter(UserSettingsRepository userSettingsRepository,
                                 BrandingDataRepository brandingDataRepository,
                                 ValidateRegistrationInputUseCase validateRegistrationInputUseCase,
                                 RegisterUserUseCase registerUserUseCase,
                                 AttachBankCardUseCase attachBankCardUseCase,
                                 AnalyticAggregator analyticAggregator,
                                 UnfinishedRegistrationUseCase unfinishedRegistrationUseCase) {
        mUserSettingsRepository = userSettingsRepository;
        mBrandingDataRepository = brandingDataRepository;
        mValidateRegistrationInputUseCase = validateRegistrationInputUseCase;
        mRegisterUserUseCase = registerUserUseCase;
        mAttachBankCardUseCase = attachBankCardUseCase;
        mAnalyticAggregator = analyticAggregator;
        mUnfinishedRegistrationUseCase = unfinishedRegistrationUseCase;

        // The saved form is edited in place and stored back on submit and on back press; a
        // successful sign-up stores an empty model instead.
        mRegistrationModel = userSettingsRepository.getRegistrationData();
        // A promo code that came with the install referrer fills an empty promo field.
        String referrerPromoCode = userSettingsRepository.getReferrerPromoCode();
        // A promo code the user already typed wins over the referrer's. The filled code is stored
        // only when the form is next saved.
        if (mRegistrationModel.promoCode.isEmpty() && referrerPromoCode != null) {
            mRegistrationModel.promoCode = referrerPromoCode;
        }
    }

    @Override
    protected void onFirstViewAttach() {
        // Runs only when the first view attaches to this presenter, so the form is filled from the
        // model once.
        getViewState().logStartFirst();
        getViewState().fillFromModel(mRegistrationModel);

        // Without cached branding, no brand data is shown and the captcha counts as off.
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        if (brandingInfo != null) {
            getViewState().showBrandingSpecificData(brandingInfo);
        }
        if (isCaptchaUsed()) {
            loadCaptcha();
        } else {
            getViewState().hideCaptcha();
        }
    }

    /**
     * Only stored in the model; nothing is sent before onSignUpClick.
     */
    public void onPassportFirstPagePicked(Uri uri) {
        mRegistrationModel.passportFirstPage = uri;
    }

    public void onPassportRegistrationPicked(Uri uri) {
        mRegistrationModel.passportRegistrationPage = uri;
    }

    public void onDriveLicenseFrontPicked(Uri uri) {
        mRegistrationModel.driveLicenseFront = uri;
    }

    public void onDriveLicenseBackPicked(Uri uri) {
        mRegistrationModel.driveLicenseBack = uri;
    }

    public void onSelfieDrivePicked(Uri uri) {
        mRegistrationModel.selfieDriveLicense = uri;
    }

    public void onRefreshCaptchaClick() {
        loadCaptcha();
    }

    /**
     * Validates the whole form first; only a form without input errors is sent. The session is
     * refreshed by the use case after the sign-up, and the map opens when that succeeds.
     */
    public void onSignUpClick() {
        ArrayList<RegistrationView.RegistrationInputError> inputErrors =
                mValidateRegistrationInputUseCase.execute(mRegistrationModel, mBrandingDataRepository.getCachedBrandingInfo());
        // Shown even when empty, so the errors of an earlier attempt go away. A copy, because the
        // use case clears and refills the same list on its next run.
        getViewState().showInputErrors(new ArrayList<>(inputErrors));
        // With input errors, the form is neither saved nor sent, and no loading is shown.
        if (!inputErrors.isEmpty()) {
            return;
        }

        // Saved before sending, so a failed or interrupted request still leaves the form for the
        // next visit.
        mUserSettingsRepository.setRegistrationData(mRegistrationModel);
        Analytics.INSTANCE.event(Analytics.AnalyticsEvent.signup_submit_sent, "", 0);
        // Every callback path below hides the loading again.
        getViewState().showLoading();
        mRegisterUserUseCase.execute(mRegistrationModel, new RegisterUserUseCase.SignUpCallback() {
            @Override
            public void onSignUpSuccess(SessionData data) {
                // The form is done with, so the next registration starts empty.
                mUserSettingsRepository.setRegistrationData(new RegistrationView.RegistrationModel());
                mAnalyticAggregator.setupUserInfo(data.user);
                getViewState().hideLoading();
                getViewState().logSignUp(data.user);
                getViewState().showMap();
            }

            @Override
            public void onError(int errorCode, String message) {
                getViewState().hideLoading();
                switch (errorCode) {
                    // The return skips the captcha reload, because this path leaves the screen.
                    case RegisterUserUseCase.SignUpCallback.CAN_NOT_LOGIN:
                        // The account was made but the session could not be read: the user signs
                        // in on the brand's login screen.
                        mUserSettingsRepository.setRegistrationData(new RegistrationView.RegistrationModel());
                        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
                        // Without cached branding, password login is assumed.
                        getViewState().showLoginScreen(brandingInfo == null
                                ? AuthMode.Password
                                : brandingInfo.getAuthentication().getAuthenticationMode());
                        return;
                    case RegisterUserUseCase.SignUpCallback.RESPONSE_MESSAGE_ERROR_CODE:
                        getViewState().showSignUpError(RegistrationView.RESPONSE_MESSAGE_ERROR, message);
                        break;
                    case RegisterUserUseCase.SignUpCallback.BAD_RESPONSE_ERROR_CODE:
                        getViewState().showSignUpError(RegistrationView.BAD_RESPONSE, message);
                        break;
                    // Any other error code is shown as an exception.
                    default:
                        getViewState().showSignUpError(RegistrationView.EXCEPTION, message);
                }
                // A captcha answers one sign-up request only.
                if (isCaptchaUsed()) {
                    loadCaptcha();
                }
            }
        });
    }

    /**
     * Leaving before the sign-up keeps the form for the next visit and reports the contact data
     * as a potential client (the use case sends it only when the phone or e-mail is valid).
     */
    public void onBackPressed() {
        // Saved before close so the form survives the screen.
        mUserSettingsRepository.setRegistrationData(mRegistrationModel);
        PotentialClient potentialClient = new PotentialClient();
        potentialClient.fillFrom(mRegistrationModel);
        mUnfinishedRegistrationUseCase.execute(potentialClient);
        getViewState().close();
    }

    /**
     * Reads the cache on each call, so a branding change between calls switches the captcha on or
     * off.
     */
    private boolean isCaptchaUsed() {
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        return brandingInfo != null && brandingInfo.getSettings().isUseCaptchaOnSignUp();
    }

    /**
     * The model always holds the latest captcha. A failed load sets it to null and hides the
     * field, so an older captcha is never kept.
     */
    private void loadCaptcha() {
        mRegisterUserUseCase.getCaptcha(new RegisterUserUseCase.LoadCaptchaCallback() {
            @Override
            public void onResult(CaptchaModel captchaModel) {
                mRegistrationModel.captcha = captchaModel;
                getViewState().showCaptcha(captchaModel.mImageBytes);
            }

            @Override
            public void onDataNotAvailable() {
                mRegistrationModel.captcha = null;
                getViewState().hideCaptcha();
            }
        });
    }
}
