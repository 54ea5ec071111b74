/*
 * Supplies OrdersRepository to Dagger through SessionModule.provideOrdersRepository, whose only
 * input is a RestApi. The RestApi is held as backendServiceProvider. get() forwards the module and
 * this provider to provideInstance, which resolves it and calls proxyProvideOrdersRepository.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.OrdersRepository;

public final class SessionModule_ProvideOrdersRepositoryFactory implements Factory<OrdersRepository> {
  private final SessionModule module;

  /**
   * Despite its name, this field is the RestApi provider that feeds provideOrdersRepository.
   */
  private final Provider<RestApi> backendServiceProvider;

  public SessionModule_ProvideOrdersRepositoryFactory(
      SessionModule module,
      Provider<RestApi> backendServiceProvider) {
    this.module = module;
    this.backendServiceProvider = backendServiceProvider;
  }

  @Override
  public OrdersRepository get() {
    return provideInstance(module, backendServiceProvider);
  }

  public static OrdersRepository provideInstance(
      SessionModule module,
      Provider<RestApi> backendServiceProvider) {
    // The provider is resolved only at this point, once per get() call.
    return proxyProvideOrdersRepository(module, backendServiceProvider.get());
  }

  public static SessionModule_ProvideOrdersRepositoryFactory create(
      SessionModule module,
      Provider<RestApi> backendServiceProvider) {
    return new SessionModule_ProvideOrdersRepositoryFactory(module, backendServiceProvider);
  }

  /** Proxies {@link SessionModule#provideOrdersRepository(RestApi)}. */
  public static OrdersRepository proxyProvideOrdersRepository(
      SessionModule instance,
      RestApi backendService) {
    // The module's result is returned as is when non-null. Null raises a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        instance.provideOrdersRepository(backendService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
