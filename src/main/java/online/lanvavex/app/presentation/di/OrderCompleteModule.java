/*
 * Builds an OrderCompletePresenter from session, branding, rate-app and config dependencies.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;

class OrderCompleteModule {

    @ActivityScope
    OrderCompletePresenter provideOrderCompletePresenter(SessionRepository sessionRepository,
                                                         BrandingDataRepository brandingDataRepository,
                                                         RateAppInteractor rateAppInteractor,
                                                         ConfigRepository configRepository) {
        // Arguments go to the constructor in the order the method receives them. A new presenter
        // is created on each call, and nothing is null-checked before construction.
        return new OrderCompletePresenter(sessionRepository, brandingDataRepository, rateAppInteractor, configRepository);
    }
}
