/*
 * Builds BrandingDataRepositoryImpl instances for Dagger from a RestApi provider and an
 * AnalyticAggregator provider. get delegates to provideInstance, which asks each provider for a
 * value on every call and constructs a new repository, so no instance is kept here. create wraps
 * the providers into a factory, and newBrandingDataRepositoryImpl builds a repository directly
 * from dependencies that are already resolved.
 */
package online.lanvavex.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;

public final class BrandingDataRepositoryImpl_Factory implements Factory<BrandingDataRepositoryImpl> {
  private final Provider<RestApi> backendServiceProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public BrandingDataRepositoryImpl_Factory(Provider<RestApi> backendServiceProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.backendServiceProvider = backendServiceProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public BrandingDataRepositoryImpl get() {
    // Each call yields a new repository; whether its dependencies are shared depends on how the
    // providers are scoped.
    return provideInstance(backendServiceProvider, analyticAggregatorProvider);
  }

  public static BrandingDataRepositoryImpl provideInstance(Provider<RestApi> backendServiceProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new BrandingDataRepositoryImpl(backendServiceProvider.get(), analyticAggregatorProvider.get());
  }

  public static BrandingDataRepositoryImpl_Factory create(Provider<RestApi> backendServiceProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new BrandingDataRepositoryImpl_Factory(backendServiceProvider, analyticAggregatorProvider);
  }

  public static BrandingDataRepositoryImpl newBrandingDataRepositoryImpl(RestApi backendService, AnalyticAggregator analyticAggregator) {
    return new BrandingDataRepositoryImpl(backendService, analyticAggregator);
  }
}
