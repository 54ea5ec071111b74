/*
 * Supplies a MindboxPushService by resolving a Context provider and a NetworkExecutor provider and
 * passing both to ConfigModule.provideMindboxPushService. Unlike the push-ID binding, no GMS check
 * is involved, and each get() builds a new instance.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.push.mindbox.MindboxPushService;

public final class ConfigModule_ProvideMindboxPushServiceFactory implements Factory<MindboxPushService> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	/**
	 * Resolved only inside provideInstance, after the Context provider.
	 */
	private final Provider<NetworkExecutor> networkExecutorProvider;

	public ConfigModule_ProvideMindboxPushServiceFactory(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
		this.networkExecutorProvider = networkExecutorProvider;
	}

	@Override
	public MindboxPushService get() {
		return provideInstance(module, contextProvider, networkExecutorProvider);
	}

	/**
	 * Arguments are evaluated left to right. An exception from the Context provider therefore
	 * stops the NetworkExecutor provider from being called.
	 */
	public static MindboxPushService provideInstance(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider) {
		return proxyProvideMindboxPushService(module, contextProvider.get(), networkExecutorProvider.get());
	}

	public static ConfigModule_ProvideMindboxPushServiceFactory create(ConfigModule module, Provider<Context> contextProvider, Provider<NetworkExecutor> networkExecutorProvider) {
		return new ConfigModule_ProvideMindboxPushServiceFactory(module, contextProvider, networkExecutorProvider);
	}

	/**
	 * A null from the module is turned into a NullPointerException with the quoted message.
	 */
	public static MindboxPushService proxyProvideMindboxPushService(ConfigModule module, Context context, NetworkExecutor networkExecutor) {
		return Preconditions.checkNotNull(module.provideMindboxPushService(context, networkExecutor), "Cannot return null from a non-@Nullable @Provides method");
	}
}
