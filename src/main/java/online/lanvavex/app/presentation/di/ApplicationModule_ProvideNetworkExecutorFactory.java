/*
 * Supplies NetworkExecutor objects without needing any other dependency. get, provideInstance and
 * the proxy method chain to ApplicationModule.provideNetworkExecutor, and a null result is
 * rejected with a NullPointerException. Each get creates a new NetworkExecutorImpl.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import online.lanvavex.app.data.executor.NetworkExecutor;

public final class ApplicationModule_ProvideNetworkExecutorFactory implements Factory<NetworkExecutor> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideNetworkExecutorFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public NetworkExecutor get() {
    return provideInstance(module);
  }

  public static NetworkExecutor provideInstance(ApplicationModule module) {
    return proxyProvideNetworkExecutor(module);
  }

  public static ApplicationModule_ProvideNetworkExecutorFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideNetworkExecutorFactory(module);
  }

  /**
   * The module method takes no arguments, so no providers are resolved before it runs.
   */
  public static NetworkExecutor proxyProvideNetworkExecutor(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideNetworkExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
