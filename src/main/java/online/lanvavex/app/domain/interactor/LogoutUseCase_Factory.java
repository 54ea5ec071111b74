/*
 * Dagger factory for LogoutUseCase, holding one provider for each of its five dependencies:
 * session repository, REST API, user settings, branding data and push service. get() passes all
 * five to provideInstance, which resolves each provider and calls the constructor, producing a new
 * use case per call. create() builds the factory from providers, and newLogoutUseCase() builds the
 * use case from ready instances.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RestApi> restApiProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<PushService> pushServiceProvider;

  /**
   * Stores the providers unresolved; none of the dependencies is created until get() is called.
   */
  public LogoutUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.restApiProvider = restApiProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.pushServiceProvider = pushServiceProvider;
  }

  @Override
  public LogoutUseCase get() {
    // Uses the same path as the static provideInstance, so both ways build the use case
    // identically.
    return provideInstance(sessionRepositoryProvider, restApiProvider,
        userSettingsRepositoryProvider, brandingDataRepositoryProvider, pushServiceProvider);
  }

  public static LogoutUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider, Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    // The constructor takes RestApi second, before UserSettingsRepository, which differs from the
    // field order inside LogoutUseCase; arguments here must follow the constructor order.
    return new LogoutUseCase(sessionRepositoryProvider.get(), restApiProvider.get(),
        userSettingsRepositoryProvider.get(), brandingDataRepositoryProvider.get(),
        pushServiceProvider.get());
  }

  public static LogoutUseCase_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> restApiProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<PushService> pushServiceProvider) {
    return new LogoutUseCase_Factory(sessionRepositoryProvider, restApiProvider,
        userSettingsRepositoryProvider, brandingDataRepositoryProvider, pushServiceProvider);
  }

  /**
   * Parameter backendService is the RestApi; its position matches the constructor exactly.
   */
  public static LogoutUseCase newLogoutUseCase(SessionRepository sessionRepository,
      RestApi backendService, UserSettingsRepository userSettingsRepository,
      BrandingDataRepository brandingDataRepository, PushService pushService) {
    return new LogoutUseCase(sessionRepository, backendService, userSettingsRepository,
        brandingDataRepository, pushService);
  }
}
