/*
 * Supplies a ConfigRepository by resolving the context, connectivity and user-settings providers
 * and calling ConfigModule.provideConfigRepository with them. That module method writes
 * DevConfig's tech-mode flag and, in tech mode, its base URL. Every get() therefore repeats those
 * writes with the values that are in user settings at that moment.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ConfigModule_ProvideConfigRepositoryFactory implements Factory<ConfigRepository> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;

	private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

	public ConfigModule_ProvideConfigRepositoryFactory(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
		this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
	}

	/**
	 * Each call goes through the module again. A change to the tech-mode setting between calls can
	 * give a wrapped repository one time and an unwrapped one the next.
	 */
	@Override
	public ConfigRepository get() {
		return provideInstance(module, contextProvider, networkConnectivityServiceProvider, userSettingsRepositoryProvider);
	}

	/**
	 * Resolves the three providers in argument order before the module runs. The module then also
	 * checks the device for GMS, so the result depends on both the settings and the device.
	 */
	public static ConfigRepository provideInstance(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
		return proxyProvideConfigRepository(module, contextProvider.get(), networkConnectivityServiceProvider.get(), userSettingsRepositoryProvider.get());
	}

	public static ConfigModule_ProvideConfigRepositoryFactory create(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkConnectivityService> networkConnectivityServiceProvider, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
		return new ConfigModule_ProvideConfigRepositoryFactory(module, contextProvider, networkConnectivityServiceProvider, userSettingsRepositoryProvider);
	}

	/**
	 * Turns a null repository into a NullPointerException with the quoted message. Both module
	 * branches assign a new object before returning.
	 */
	public static ConfigRepository proxyProvideConfigRepository(ConfigModule module, Context context, NetworkConnectivityService networkConnectivityService, UserSettingsRepository userSettingsRepository) {
		return Preconditions.checkNotNull(module.provideConfigRepository(context, networkConnectivityService, userSettingsRepository), "Cannot return null from a non-@Nullable @Provides method");
	}
}
