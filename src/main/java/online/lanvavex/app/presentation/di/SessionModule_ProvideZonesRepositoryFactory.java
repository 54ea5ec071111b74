/*
 * Supplies ZonesRepository to Dagger by asking SessionModule to build it from a RestApi. The
 * constructor and create store the module and the provider. get() goes through provideInstance,
 * which resolves the RestApi and passes it to proxyProvideZonesRepository for the module call and
 * the null check.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.ZonesRepository;

public final class SessionModule_ProvideZonesRepositoryFactory implements Factory<ZonesRepository> {
  private final SessionModule module;

  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvideZonesRepositoryFactory(
      SessionModule module, Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public ZonesRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static ZonesRepository provideInstance(
      SessionModule module, Provider<RestApi> restApiProvider) {
    // The RestApi is obtained only now, once per get() call, not when the factory is created.
    return proxyProvideZonesRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvideZonesRepositoryFactory create(
      SessionModule module, Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvideZonesRepositoryFactory(module, restApiProvider);
  }

  /** Proxies {@link SessionModule#provideZonesRepository(RestApi)}. */
  public static ZonesRepository proxyProvideZonesRepository(
      SessionModule instance, RestApi restApi) {
    // If provideZonesRepository returns null, checkNotNull throws a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.provideZonesRepository(restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
