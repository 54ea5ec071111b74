/*
 * Supplies a RestApi on demand and holds one provider for each argument of
 * ConfigModule.provideBackendService. get() passes the stored providers to provideInstance.
 * provideInstance resolves each provider and hands the values to proxyProvideBackendService, which
 * calls the module and rejects a null result. Nothing is cached here, so each get() builds a new
 * BackendServiceKt.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.utils.ImageUtils;

public final class ConfigModule_ProvideBackendServiceFactory implements Factory<RestApi> {
	/**
	 * Module instance whose provideBackendService does the construction.
	 */
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;

	private final Provider<ConfigRepository> configRepositoryProvider;

	private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

	private final Provider<NetworkExecutor> networkExecutorProvider;

	private final Provider<AnalyticAggregator> analyticAggregatorProvider;

	private final Provider<ImageUtils> imageUtilsProvider;

	/**
	 * Only stores the providers; none of them is called until get().
	 */
	public ConfigModule_ProvideBackendServiceFactory(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
		this.configRepositoryProvider = configRepositoryProvider;
		this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
		this.networkExecutorProvider = networkExecutorProvider;
		this.analyticAggregatorProvider = analyticAggregatorProvider;
		this.imageUtilsProvider = imageUtilsProvider;
	}

	/**
	 * Delegates with the stored fields, so the instance path and the static path run the same
	 * code.
	 */
	@Override
	public RestApi get() {
		return provideInstance(module, contextProvider, networkConnectivityServiceProvider, configRepositoryProvider, userSettingsRepositoryProvider, networkExecutorProvider, analyticAggregatorProvider, imageUtilsProvider);
	}

	/**
	 * Java evaluates these arguments left to right. The ConfigRepository is therefore obtained,
	 * along with any side effects of obtaining it, before the module constructs the RestApi. An
	 * exception from any provider ends the call before the module runs.
	 */
	public static RestApi provideInstance(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
		return proxyProvideBackendService(module, contextProvider.get(), networkConnectivityServiceProvider.get(), configRepositoryProvider.get(), userSettingsRepositoryProvider.get(), networkExecutorProvider.get(), analyticAggregatorProvider.get(), imageUtilsProvider.get());
	}

	/**
	 * Static entry point equal to the constructor, taking the providers in the same order.
	 */
	public static ConfigModule_ProvideBackendServiceFactory create(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<ConfigRepository> configRepositoryProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<NetworkExecutor> networkExecutorProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<ImageUtils> imageUtilsProvider) {
		return new ConfigModule_ProvideBackendServiceFactory(module, contextProvider, networkConnectivityServiceProvider, configRepositoryProvider, userSettingsRepositoryProvider, networkExecutorProvider, analyticAggregatorProvider, imageUtilsProvider);
	}

	/**
	 * Calls the module with values that are already resolved. If provideBackendService returned
	 * null, checkNotNull would throw a NullPointerException with the quoted message instead of
	 * passing null on.
	 */
	public static RestApi proxyProvideBackendService(ConfigModule module, Context context, NetworkConnectivityService networkConnectivityService, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository, NetworkExecutor networkExecutor, AnalyticAggregator analyticAggregator, ImageUtils imageUtils) {
		return Preconditions.checkNotNull(module.provideBackendService(context, networkConnectivityService, configRepository, userSettingsRepository, networkExecutor, analyticAggregator, imageUtils), "Cannot return null from a non-@Nullable @Provides method");
	}
}
