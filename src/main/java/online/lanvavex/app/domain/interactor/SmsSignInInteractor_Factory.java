/*
 * Dagger factory for SmsSignInInteractor, which needs four collaborators: the REST client, the
 * session store, the user settings store and an analytics aggregator. It holds one provider for
 * each and builds nothing until get() is called. Every get() then pulls one value from each of the
 * four providers and constructs a new interactor. Whether those values are shared between
 * interactors depends on how the providers themselves are scoped.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class SmsSignInInteractor_Factory implements Factory<SmsSignInInteractor> {
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public SmsSignInInteractor_Factory(Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.backendServiceProvider = backendServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public SmsSignInInteractor get() {
    // Uses the same path as the static provideInstance, so the providers are read in only one
    // place.
    return provideInstance(backendServiceProvider, sessionRepositoryProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static SmsSignInInteractor provideInstance(Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // The argument order must follow the interactor constructor: REST client, session, settings,
    // analytics.
    return new SmsSignInInteractor(backendServiceProvider.get(), sessionRepositoryProvider.get(), userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get());
  }

  /**
   * Stores the four providers without reading any of them.
   */
  public static SmsSignInInteractor_Factory create(Provider<RestApi> backendServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new SmsSignInInteractor_Factory(backendServiceProvider, sessionRepositoryProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  /**
   * For callers that already hold all four dependencies and need no provider lookups.
   */
  public static SmsSignInInteractor newSmsSignInInteractor(RestApi backendService,
      SessionRepository sessionRepository, UserSettingsRepository userSettingsRepository,
      AnalyticAggregator analyticAggregator) {
    return new SmsSignInInteractor(backendService, sessionRepository, userSettingsRepository, analyticAggregator);
  }
}
