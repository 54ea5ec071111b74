/*
 * Shows the user's promo code and promo instructions and opens a share dialog, reading session
 * user data and cached branding at the moment each is needed rather than storing them.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.view.PromoView;

public class PromoPresenter extends MvpPresenter<PromoView> {

    private SessionRepository mSessionRepository;
    private BrandingDataRepository mBrandingDataRepository;

    PromoPresenter(
            SessionRepository sessionRepository,
            BrandingDataRepository brandingDataRepository
    ) {

        mSessionRepository = sessionRepository;
        mBrandingDataRepository = brandingDataRepository;
    }

    @Override
    protected void onFirstViewAttach() {

        UserData userData = mSessionRepository.getUserData();
        // Each part is shown on its own: missing user data hides only the code, missing branding
        // only the instructions.
        if (userData != null) {
            getViewState().showPromoCode(userData.promoCode);
        }
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        if (brandingInfo != null) {
            getViewState().showPromoInstruction(brandingInfo);
        }
    }

    public void onShareClick() {
        UserData userData = mSessionRepository.getUserData();
        // Sharing needs both the code and the signup bonus, so if either source is absent the
        // click does nothing.
        if (userData == null) return;
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();

        if (brandingInfo == null) return;
        getViewState().showShareDialog(userData.promoCode, brandingInfo.getBonuses().getSignupBonus());
    }
}
