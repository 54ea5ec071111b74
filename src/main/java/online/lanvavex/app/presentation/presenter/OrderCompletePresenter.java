/*
 * Drives the order completion screen. On attach it shows the summary, the user's promo code when
 * user data exists, and cached branding when present. On close it either asks for an app rating or
 * closes, depending on RateAppInteractor.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.presentation.view.OrderCompleteView;

public class OrderCompletePresenter extends MvpPresenter<OrderCompleteView> {

    private final SessionRepository mSessionDataRepository;
    private final BrandingDataRepository mBrandingDataRepository;
    private final RateAppInteractor mRateAppInteractor;
    private final ConfigRepository mConfigRepository;

    public OrderCompletePresenter(SessionRepository sessionRepository,
                                  final BrandingDataRepository brandingDataRepository,
                                  RateAppInteractor rateAppInteractor,
                                  ConfigRepository configRepository) {
        mSessionDataRepository = sessionRepository;
        mBrandingDataRepository = brandingDataRepository;
        mRateAppInteractor = rateAppInteractor;
        mConfigRepository = configRepository;
    }

    public void onAttach() {
        getViewState().showOrderSummary();
        // The promo code is shown only when user data is non-null; otherwise showPromoCode is not
        // called.
        if (mSessionDataRepository.getUserData() != null) {
            getViewState().showPromoCode(mSessionDataRepository.getUserData().promoCode);
        }
        // Setup branding info
        BrandingInfo brandingInfo = mBrandingDataRepository.getCachedBrandingInfo();
        // Without cached branding, setupBrandingData is not called at all.
        if (brandingInfo != null) {
            getViewState().setupBrandingData(brandingInfo);
        }
    }

    public void onCloseReportClick() {
        // Exactly one of the two view calls runs per click: either the rating dialog opens or the
        // screen closes.
        if (mRateAppInteractor.isNeedToAskRateApp()) {
            getViewState().showRateAppDialog();
        } else {
            getViewState().close();
        }
    }

    /**
     * Reads the cache on every call rather than a value saved in onAttach.
     */
    public BrandingInfo getBranding() {
        return mBrandingDataRepository.getCachedBrandingInfo();
    }

    public UserData getUserData() {
        return mSessionDataRepository.getUserData();
    }

    /**
     * Exposes the injected repository itself to callers.
     */
    public ConfigRepository getConfigRepository() {
        return mConfigRepository;
    }
}
