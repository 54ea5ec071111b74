/*
 * Supplies FuelStationRepository to Dagger by calling SessionModule.provideFuelStationRepository
 * with a RestApi. The constructor and create keep the module and the RestApi provider. Each get()
 * goes through provideInstance, which resolves the provider and delegates to
 * proxyProvideFuelStationRepository.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.FuelStationRepository;

public final class SessionModule_ProvideFuelStationRepositoryFactory implements Factory<FuelStationRepository> {
  private final SessionModule module;

  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvideFuelStationRepositoryFactory(
      SessionModule module,
      Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public FuelStationRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static FuelStationRepository provideInstance(
      SessionModule module,
      Provider<RestApi> restApiProvider) {
    // The RestApi is resolved on each call, so building the factory constructs no RestApi.
    return proxyProvideFuelStationRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvideFuelStationRepositoryFactory create(
      SessionModule module,
      Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvideFuelStationRepositoryFactory(module, restApiProvider);
  }

  /** Proxies {@link SessionModule#provideFuelStationRepository(RestApi)}. */
  public static FuelStationRepository proxyProvideFuelStationRepository(
      SessionModule instance,
      RestApi restApi) {
    // A non-null result passes through unchanged. A null result fails at once with a
    // NullPointerException carrying the message below, so injection sites never receive null.
    return Preconditions.checkNotNull(
        instance.provideFuelStationRepository(restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
