/*
 * Supplies the PushIdService through ConfigModule.providePushIdService. That method picks
 * FirebasePushIdService when isGmsAvailable is true and HuaweiPushIdService otherwise.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.push.PushIdService;

public final class ConfigModule_ProvidePushIdServiceFactory implements Factory<PushIdService> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	public ConfigModule_ProvidePushIdServiceFactory(ConfigModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * Each call repeats the GMS check and builds a new service. The Context is passed only to the
	 * Huawei variant.
	 */
	@Override
	public PushIdService get() {
		return provideInstance(module, contextProvider);
	}

	public static PushIdService provideInstance(ConfigModule module, Provider<Context> contextProvider) {
		return proxyProvidePushIdService(module, contextProvider.get());
	}

	public static ConfigModule_ProvidePushIdServiceFactory create(ConfigModule module, Provider<Context> contextProvider) {
		return new ConfigModule_ProvidePushIdServiceFactory(module, contextProvider);
	}

	/**
	 * Rejects a null result with a NullPointerException that carries the quoted message.
	 */
	public static PushIdService proxyProvidePushIdService(ConfigModule module, Context context) {
		return Preconditions.checkNotNull(module.providePushIdService(context), "Cannot return null from a non-@Nullable @Provides method");
	}
}
