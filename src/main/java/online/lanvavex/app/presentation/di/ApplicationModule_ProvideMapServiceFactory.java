/*
 * Supplies MapService objects built from three providers: Context, NetworkExecutor and
 * AnalyticAggregator. get delegates to provideInstance, which resolves all three and passes them
 * through proxyProvideMapService to ApplicationModule.provideMapService, where a GoogleMapService
 * is constructed. The module's result is null-checked, and nothing is cached, so every get
 * resolves the providers again and produces a new service.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.executor.NetworkExecutor;

public final class ApplicationModule_ProvideMapServiceFactory implements Factory<MapService> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<NetworkExecutor> networkExecutorProvider;

  /**
   * If this is backed by ApplicationModule_ProvideAnalyticAggregatorFactory, each MapService
   * receives its own new aggregator.
   */
  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public ApplicationModule_ProvideMapServiceFactory(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.networkExecutorProvider = networkExecutorProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public MapService get() {
    return provideInstance(module, contextProvider, networkExecutorProvider, analyticAggregatorProvider);
  }

  public static MapService provideInstance(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Arguments are resolved left to right: Context first, then executor, then aggregator. If the
    // executor provider throws, the aggregator provider is never called and no service is built.
    return proxyProvideMapService(module, contextProvider.get(), networkExecutorProvider.get(), analyticAggregatorProvider.get());
  }

  public static ApplicationModule_ProvideMapServiceFactory create(ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<NetworkExecutor> networkExecutorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new ApplicationModule_ProvideMapServiceFactory(module, contextProvider, networkExecutorProvider, analyticAggregatorProvider);
  }

  /**
   * Callers holding all three values can use this directly and skip the providers; the null check
   * still applies.
   */
  public static MapService proxyProvideMapService(ApplicationModule instance, Context context,
      NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator) {
    return Preconditions.checkNotNull(instance.provideMapService(context, networkExecutor, analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
