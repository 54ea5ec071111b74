/*
 * Binds the SMS sign-in interactor for the session graph, building it from the REST API, the
 * session and user-settings repositories and the analytics aggregator.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

@Module
class SessionDomainModule {

    /**
     * Session scope means one interactor per session component, so every consumer within that
     * component receives the same instance.
     */
    @Provides
    @SessionScope
    SmsSignInInteractor provideSignInInteractor(RestApi restApi,
                                                              SessionRepository sessionRepository,
                                                              UserSettingsRepository userSettingsRepository,
                                                              AnalyticAggregator analyticAggregator) {
        return new SmsSignInInteractor(restApi, sessionRepository, userSettingsRepository,analyticAggregator);
    }
}
