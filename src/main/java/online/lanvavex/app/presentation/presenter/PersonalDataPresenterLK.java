/*
 * Backs the personal account screen: on first attach it loads personal data asynchronously, builds
 * an invitation link from the base URL and the user's own promo code, and shows bonus info from
 * cached branding. It also runs a password change flow whose typed values live in this presenter,
 * and forwards logout and multiplier requests to the use case and repository. The change form is
 * opened by onStartPasswordChangingClick and closed only by a successful ChangePasswordInteractor
 * result; errors leave the typed values and the open form in place.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import java.util.List;

import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.RateMultiplier;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.presentation.view.PersonalDataViewLK;

public class PersonalDataPresenterLK extends MvpPresenter<PersonalDataViewLK> {

    /**
     * Gives outside callers the same ConfigRepository used for the invitation link.
     */
    public ConfigRepository getConfigRepository() {
        return mConfigRepository;
    }

    /**
     * Result callback passed straight through setMultiplier to BrandingDataRepository; this
     * presenter never invokes it itself.
     */
    public interface MultiplierCallback {

        void onSuccess(String controlHash);

        void onFail(String message);
    }

    private SessionRepository mSessionRepository;
    private BrandingDataRepository mBrandingDataRepository;
    private ConfigRepository mConfigRepository;
    private ChangePasswordInteractor mChangePasswordInteractor;
    private AnalyticAggregator mAnalyticAggregator;
    private LogoutUseCase mLogoutUseCase;

    PersonalDataPresenterLK(
            SessionRepository sessionRepository,
            BrandingDataRepository brandingDataRepository,
            ConfigRepository configRepository,
            ChangePasswordInteractor changePasswordInteractor,
            AnalyticAggregator analyticAggregator,
            LogoutUseCase logoutUseCase
    ) {
        mSessionRepository = sessionRepository;
        mBrandingDataRepository = brandingDataRepository;
        mConfigRepository = configRepository;
        mChangePasswordInteractor = changePasswordInteractor;
        mAnalyticAggregator = analyticAggregator;
        mLogoutUseCase = logoutUseCase;

    }

    @Override
    protected void onFirstViewAttach() {
        mSessionRepository.getPersonalData(
                new SessionRepository.GetPersonalDataCallback() {

                    @Override
                    public void onSuccess(PersonalData data) {
                        getViewState().showPersonalData(data);

                        // The promo code is appended without encoding, e.g. code AB12 gives the
                        // base URL followed by /sign-up?promo=AB12.
                        String invitationLink = mConfigRepository.getBaseUrl()
                                + "/sign-up?promo=" + data.mOwnPromoCode;
                        getViewState().showInvitationLink(invitationLink);
                    }

                    // A load failure is ignored: no message is shown and neither personal data nor
                    // the invitation link is set.
                    @Override
                    public void onDataNotAvailableError() {

                    }
                });

        // Bonus info comes from cache only and does not wait for the personal data request.
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        if (brandingInfo != null) {
            getViewState().showBonusesInfo(brandingInfo);
        }
    }

    /**
     * Restores the typed new password and confirmation into the view, so a recreated view keeps
     * unsent input.
     */
    public void onAttach() {
        getViewState().setupInput(mNewPassword, mPasswordConfirmation);



    }
// Password changing:------------------------------------------------------------------------- */

    String mNewPassword = "";
    /**
     * Typed values, updated on each edit and cleared only after a successful change.
     */
    String mPasswordConfirmation = "";

    /**
     * True while the change form is open; the guard below keeps repeated clicks from sending the
     * open state again.
     */
    boolean isPasswordChanging = false;

    public void onStartPasswordChangingClick() {
        if (!isPasswordChanging) {
            isPasswordChanging = true;
            getViewState().showPasswordChangingState(isPasswordChanging);
        }
    }

    public void logout() {
        // The use case logs out first, then the view is told to leave.
        mLogoutUseCase.logout();
        getViewState().logout();
    }

    public void onConfirmPasswordChangeClick() {
        // The typed values are sent as they are; the interactor reports short, simple or
        // mismatched passwords through onError.
        mChangePasswordInteractor.execute(mNewPassword, mPasswordConfirmation,
                new ChangePasswordInteractor.Callback() {

                    @Override
                    public void onSuccess() {
                        // Success clears both the presenter's values and the view's inputs, shows
                        // the message and then closes the form.
                        isPasswordChanging = false;
                        mNewPassword = "";
                        mPasswordConfirmation = "";
                        getViewState().setupInput(mNewPassword, mPasswordConfirmation);
                        getViewState().showPasswordChangedSuccessfullyMessage();
                        getViewState().showPasswordChangingState(isPasswordChanging);
                    }

                    @Override
                    public void onError(int errorCode,
                                        String errorMessage) {
                        // Codes 0 to 3 pass straight to the view; any other code is shown as
                        // RESULT_FAIL with no message.
                        switch (errorCode) {
                            case ChangePasswordInteractor.ErrorCode.PASSWORD_TOO_SHORT:
                                getViewState().showPasswordChangeError(PersonalDataViewLK.ErrorCode.PASSWORD_TOO_SHORT, errorMessage);
                                break;
                            case ChangePasswordInteractor.ErrorCode.PASSWORD_TOO_SIMPLE:
                                getViewState().showPasswordChangeError(PersonalDataViewLK.ErrorCode.PASSWORD_TOO_SIMPLE, errorMessage);
                                break;
                            case ChangePasswordInteractor.ErrorCode.PASSWORDS_DO_NOT_MATCH:
                                getViewState().showPasswordChangeError(PersonalDataViewLK.ErrorCode.PASSWORDS_DO_NOT_MATCH, errorMessage);
                                break;
                            case ChangePasswordInteractor.ErrorCode.RESULT_FAIL:
                                getViewState().showPasswordChangeError(PersonalDataViewLK.ErrorCode.RESULT_FAIL, errorMessage);
                                break;
                            default:
                                // Unknown codes still reach the view as a generic failure, so the
                                // user always gets some feedback.
                                getViewState().showPasswordChangeError(PersonalDataViewLK.ErrorCode.RESULT_FAIL, null); // TODO add default string
                                // The exception is thrown and caught on the spot, so it never
                                // leaves onError; its only use is the log call, whose message
                                // names the code and this class.
                                try {
                                    throw new IllegalStateException("Unexpected ChangePasswordInteractor.ErrorCode - "
                                            + errorCode + "; Occurred in " + getClass().getSimpleName() + " onError()");
                                } catch (IllegalStateException e) {
                                    mAnalyticAggregator.logException(e, null);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Only stores the text; nothing is checked until the confirm click.
     */
    public void onNewPasswordChanged(String newPassword) {
        mNewPassword = newPassword;
    }

    public void onPasswordConfirmationChanged(String newPasswordConfirm) {
        mPasswordConfirmation = newPasswordConfirm;
    }

    public BrandingInfo getBranding() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    public List<RateMultiplier> getRatesMultipliers() {
        // Reads the list from the session's current user data on each call rather than keeping a
        // copy.
        return mSessionRepository.getUserData().ratesMultipliers;
    }

    public UserData getUserData() {
        return mSessionRepository.getUserData();
    }

    public void setMultiplier(String controlValue, boolean isCompanyAccount, MultiplierCallback callback) {
        // BrandingDataRepository decides when the callback's onSuccess or onFail runs.
        mBrandingDataRepository.setMultiplier(controlValue, isCompanyAccount, callback);
    }
}
