/*
 * Supplies NetworkConnectivityService objects. Each get reads the Context provider once, then
 * proxyProvideNetworkConnectivityService calls
 * ApplicationModule.provideNetworkConnectivityService, which constructs a new
 * NetworkConnectivityServiceImpl. A null from the module becomes a NullPointerException with the
 * fixed message. The factory holds only the module and the provider, so separate get calls never
 * share a service instance.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.NetworkConnectivityService;

public final class ApplicationModule_ProvideNetworkConnectivityServiceFactory implements Factory<NetworkConnectivityService> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideNetworkConnectivityServiceFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkConnectivityService get() {
    return provideInstance(module, contextProvider);
  }

  public static NetworkConnectivityService provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    return proxyProvideNetworkConnectivityService(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideNetworkConnectivityServiceFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideNetworkConnectivityServiceFactory(module, contextProvider);
  }

  /**
   * Static path usable with a Context already in hand. The module method runs on every call, so
   * each call yields a new service.
   */
  public static NetworkConnectivityService proxyProvideNetworkConnectivityService(
      ApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideNetworkConnectivityService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
