/*
 * Supplies a PushService. It resolves four providers (a RestApi, user settings, an
 * AnalyticAggregator and a PushIdService) and passes them to ConfigModule.providePushService,
 * which builds a PushServiceImpl. The PushIdService is whatever its provider returns; through
 * providePushIdService that is the Firebase or Huawei variant. Nothing is cached, so every get()
 * produces a new PushServiceImpl.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ConfigModule_ProvidePushServiceFactory implements Factory<PushService> {
	private final ConfigModule module;

	/**
	 * Backend the push service uses; it is resolved first in provideInstance.
	 */
	private final Provider<RestApi> restApiProvider;

	private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

	private final Provider<AnalyticAggregator> analyticAggregatorProvider;

	private final Provider<PushIdService> pushIdServiceProvider;

	/**
	 * Stores the providers without calling them, so building this factory resolves no
	 * dependencies.
	 */
	public ConfigModule_ProvidePushServiceFactory(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
		this.module = module;
		this.restApiProvider = restApiProvider;
		this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
		this.analyticAggregatorProvider = analyticAggregatorProvider;
		this.pushIdServiceProvider = pushIdServiceProvider;
	}

	@Override
	public PushService get() {
		return provideInstance(module, restApiProvider, userSettingsRepositoryProvider, analyticAggregatorProvider, pushIdServiceProvider);
	}

	/**
	 * Providers are called left to right: RestApi, user settings, aggregator, then push ID. An
	 * exception from any of them ends the call before PushServiceImpl is constructed.
	 */
	public static PushService provideInstance(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
		return proxyProvidePushService(module, restApiProvider.get(), userSettingsRepositoryProvider.get(), analyticAggregatorProvider.get(), pushIdServiceProvider.get());
	}

	public static ConfigModule_ProvidePushServiceFactory create(ConfigModule module, Provider<RestApi> restApiProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider, Provider<AnalyticAggregator> analyticAggregatorProvider, Provider<PushIdService> pushIdServiceProvider) {
		return new ConfigModule_ProvidePushServiceFactory(module, restApiProvider, userSettingsRepositoryProvider, analyticAggregatorProvider, pushIdServiceProvider);
	}

	/**
	 * A null from the module is reported as a NullPointerException with the quoted message instead
	 * of being returned.
	 */
	public static PushService proxyProvidePushService(ConfigModule module, RestApi restApi, UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator, PushIdService pushIdService) {
		return Preconditions.checkNotNull(module.providePushService(restApi, userSettingsRepository, analyticAggregator, pushIdService), "Cannot return null from a non-@Nullable @Provides method");
	}
}
