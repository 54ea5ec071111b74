/*
 * Supplies the map type by resolving a Context and calling ConfigModule.provideMapType, which
 * answers GOOGLE or MAPBOX from a new GMS check.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;

public final class ConfigModule_ProvideMapTypeFactory implements Factory<ConfigRepository.MapType> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	public ConfigModule_ProvideMapTypeFactory(ConfigModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * No value is cached, so each get() repeats the device check. The answer stays the same only
	 * as long as isGmsAvailable does.
	 */
	@Override
	public ConfigRepository.MapType get() {
		return provideInstance(module, contextProvider);
	}

	public static ConfigRepository.MapType provideInstance(ConfigModule module, Provider<Context> contextProvider) {
		return proxyProvideMapType(module, contextProvider.get());
	}

	public static ConfigModule_ProvideMapTypeFactory create(ConfigModule module, Provider<Context> contextProvider) {
		return new ConfigModule_ProvideMapTypeFactory(module, contextProvider);
	}

	/**
	 * Both module branches return an enum constant, and the result passes through checkNotNull
	 * like the other bindings.
	 */
	public static ConfigRepository.MapType proxyProvideMapType(ConfigModule module, Context context) {
		return Preconditions.checkNotNull(module.provideMapType(context), "Cannot return null from a non-@Nullable @Provides method");
	}
}
