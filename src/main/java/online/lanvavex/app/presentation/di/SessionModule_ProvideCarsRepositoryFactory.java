/*
 * Supplies CarsRepository to Dagger by asking SessionModule to build one from a RestApi. The
 * constructor and create only store the module and the provider. get() passes them to
 * provideInstance, which resolves the RestApi and hands it to proxyProvideCarsRepository for the
 * module call and the null check.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.CarsRepository;

public final class SessionModule_ProvideCarsRepositoryFactory implements Factory<CarsRepository> {
  private final SessionModule module;

  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvideCarsRepositoryFactory(
      SessionModule module, Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public CarsRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static CarsRepository provideInstance(
      SessionModule module, Provider<RestApi> restApiProvider) {
    // The RestApi comes from its provider only here, when get() runs, not when the factory is
    // built.
    return proxyProvideCarsRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvideCarsRepositoryFactory create(
      SessionModule module, Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvideCarsRepositoryFactory(module, restApiProvider);
  }

  /** Proxies {@link SessionModule#provideCarsRepository(RestApi)}. */
  public static CarsRepository proxyProvideCarsRepository(
      SessionModule instance, RestApi restApi) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.provideCarsRepository(restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
