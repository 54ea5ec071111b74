/*
 * Wraps the session domain module's sign-in provider method in Dagger's Factory interface. create
 * stores the module and four Providers. get goes through provideInstance, which asks each Provider
 * for its current value and passes the values to proxyProvideSignInInteractor, where the module
 * method runs and a null result is rejected. The factory builds a new interactor on every get. The
 * single instance implied by the session scope comes from the component wrapping this factory, not
 * from this class.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

public final class SessionDomainModule_ProvideSignInInteractorFactory implements Factory<SmsSignInInteractor> {
  private final SessionDomainModule module;

  /**
   * Held as Providers so that RestApi and the repositories are resolved on each get, not when the
   * factory is created.
   */
  private final Provider<RestApi> restApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public SessionDomainModule_ProvideSignInInteractorFactory(SessionDomainModule module,
      Provider<RestApi> restApiProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public SmsSignInInteractor get() {
    // No caching here: each call reaches the module method and constructs another interactor.
    return provideInstance(module, restApiProvider, sessionRepositoryProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static SmsSignInInteractor provideInstance(SessionDomainModule module,
      Provider<RestApi> restApiProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Values are fetched in parameter order: REST API, session repository, user settings,
    // analytics. If one provider throws, the later ones are not reached.
    return proxyProvideSignInInteractor(module, restApiProvider.get(), sessionRepositoryProvider.get(), userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get());
  }

  public static SessionDomainModule_ProvideSignInInteractorFactory create(
      SessionDomainModule module, Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Static equivalent of the constructor; it only stores the arguments.
    return new SessionDomainModule_ProvideSignInInteractorFactory(module, restApiProvider, sessionRepositoryProvider, userSettingsRepositoryProvider, analyticAggregatorProvider);
  }

  public static SmsSignInInteractor proxyProvideSignInInteractor(SessionDomainModule instance,
      RestApi restApi, SessionRepository sessionRepository,
      UserSettingsRepository userSettingsRepository,
      AnalyticAggregator analyticAggregator) {
    // A null result from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideSignInInteractor(restApi, sessionRepository, userSettingsRepository, analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
