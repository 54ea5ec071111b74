/*
 * Supplies PlacesRepository to Dagger by having SessionModule build it from a RestApi. The
 * constructor and create store the module and the provider. get() resolves the RestApi through
 * provideInstance and passes it to proxyProvidePlacesRepository, which invokes the module and
 * rejects null.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.PlacesRepository;

public final class SessionModule_ProvidePlacesRepositoryFactory implements Factory<PlacesRepository> {
  private final SessionModule module;

  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvidePlacesRepositoryFactory(
      SessionModule module, Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public PlacesRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static PlacesRepository provideInstance(
      SessionModule module, Provider<RestApi> restApiProvider) {
    // The RestApi is fetched at call time, so each get() repeats the resolution.
    return proxyProvidePlacesRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvidePlacesRepositoryFactory create(
      SessionModule module, Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvidePlacesRepositoryFactory(module, restApiProvider);
  }

  /** Proxies {@link SessionModule#providePlacesRepository(RestApi)}. */
  public static PlacesRepository proxyProvidePlacesRepository(
      SessionModule instance, RestApi restApi) {
    // A null from providePlacesRepository makes checkNotNull throw a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        instance.providePlacesRepository(restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
