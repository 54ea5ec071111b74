/*
 * Supplies a BrandingDataRepository. On each get() it resolves a RestApi provider and an
 * AnalyticAggregator provider and passes both to ConfigModule.provideBrandingDataRepository. No
 * result is cached, so each call yields a new BrandingDataRepositoryImpl.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;

public final class ConfigModule_ProvideBrandingDataRepositoryFactory implements Factory<BrandingDataRepository> {
	private final ConfigModule module;

	private final Provider<RestApi> restApiProvider;

	private final Provider<AnalyticAggregator> analyticAggregatorProvider;

	public ConfigModule_ProvideBrandingDataRepositoryFactory(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
		this.module = module;
		this.restApiProvider = restApiProvider;
		this.analyticAggregatorProvider = analyticAggregatorProvider;
	}

	@Override
	public BrandingDataRepository get() {
		return provideInstance(module, restApiProvider, analyticAggregatorProvider);
	}

	/**
	 * The RestApi is resolved before the AnalyticAggregator, following argument order. Both are
	 * fetched again on every call.
	 */
	public static BrandingDataRepository provideInstance(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
		return proxyProvideBrandingDataRepository(module, restApiProvider.get(), analyticAggregatorProvider.get());
	}

	public static ConfigModule_ProvideBrandingDataRepositoryFactory create(ConfigModule module, Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider) {
		return new ConfigModule_ProvideBrandingDataRepositoryFactory(module, restApiProvider, analyticAggregatorProvider);
	}

	/**
	 * Throws a NullPointerException with the quoted message if the module returns null. Otherwise
	 * it returns the module's result unchanged.
	 */
	public static BrandingDataRepository proxyProvideBrandingDataRepository(ConfigModule module, RestApi restApi, AnalyticAggregator analyticAggregator) {
		return Preconditions.checkNotNull(module.provideBrandingDataRepository(restApi, analyticAggregator), "Cannot return null from a non-@Nullable @Provides method");
	}
}
