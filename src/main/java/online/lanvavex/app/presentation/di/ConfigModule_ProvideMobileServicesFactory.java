/*
 * Supplies a MobileServices object by resolving a Context and calling
 * ConfigModule.provideMobileServices, which wraps it in a new MobileServicesImpl.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.mobileservices.MobileServices;

public final class ConfigModule_ProvideMobileServicesFactory implements Factory<MobileServices> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	public ConfigModule_ProvideMobileServicesFactory(ConfigModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * A new MobileServicesImpl is built on each call. The module methods that check GMS create
	 * their own and do not go through this binding.
	 */
	@Override
	public MobileServices get() {
		return provideInstance(module, contextProvider);
	}

	public static MobileServices provideInstance(ConfigModule module, Provider<Context> contextProvider) {
		return proxyProvideMobileServices(module, contextProvider.get());
	}

	public static ConfigModule_ProvideMobileServicesFactory create(ConfigModule module, Provider<Context> contextProvider) {
		return new ConfigModule_ProvideMobileServicesFactory(module, contextProvider);
	}

	/**
	 * Throws a NullPointerException with the quoted message if the module returns null.
	 */
	public static MobileServices proxyProvideMobileServices(ConfigModule module, Context context) {
		return Preconditions.checkNotNull(module.provideMobileServices(context), "Cannot return null from a non-@Nullable @Provides method");
	}
}
