/*
 * Supplies the registration screen's presenter to the dependency graph. One provider method takes
 * the user settings and branding repositories, four registration use cases and the analytics
 * aggregator, and passes them straight into the presenter's constructor in the same order. Because
 * the method carries the activity scope annotation, the component holding this module keeps one
 * presenter per component instance instead of building one per request.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase;
import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

@Module
class RegistrationModule {

    /**
     * Builds a new presenter on every call and keeps nothing itself, so any reuse comes from the
     * scoped component. The factory for this method rejects a null result with a
     * NullPointerException, so the constructor call must always produce an object.
     */
    @Provides
    @ActivityScope
    RegistrationPresenter provideRegistrationPresenter(UserSettingsRepository userSettingsRepository,
                                                       BrandingDataRepository brandingDataRepository,
                                                       ValidateRegistrationInputUseCase validateRegistrationInputUseCase,
                                                       RegisterUserUseCase registerUserUseCase,
                                                       AttachBankCardUseCase attachBankCardUseCase,
                                                       AnalyticAggregator analyticAggregator,
                                                       UnfinishedRegistrationUseCase unfinishedRegistrationUseCase) {
        return new RegistrationPresenter(userSettingsRepository,
                brandingDataRepository,
                validateRegistrationInputUseCase,
                registerUserUseCase,
                attachBankCardUseCase,
                analyticAggregator,
                unfinishedRegistrationUseCase);
    }
}
