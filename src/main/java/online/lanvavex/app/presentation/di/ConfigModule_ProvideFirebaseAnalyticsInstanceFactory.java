/*
 * Supplies FirebaseAnalytics. On each get() it resolves a Context and passes it to
 * ConfigModule.provideFirebaseAnalyticsInstance, which returns FirebaseAnalytics.getInstance for
 * that context.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigModule_ProvideFirebaseAnalyticsInstanceFactory implements Factory<FirebaseAnalytics> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	public ConfigModule_ProvideFirebaseAnalyticsInstanceFactory(ConfigModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	@Override
	public FirebaseAnalytics get() {
		return provideInstance(module, contextProvider);
	}

	/**
	 * The Context is fetched from its provider on every call, not kept.
	 */
	public static FirebaseAnalytics provideInstance(ConfigModule module, Provider<Context> contextProvider) {
		return proxyProvideFirebaseAnalyticsInstance(module, contextProvider.get());
	}

	public static ConfigModule_ProvideFirebaseAnalyticsInstanceFactory create(ConfigModule module, Provider<Context> contextProvider) {
		return new ConfigModule_ProvideFirebaseAnalyticsInstanceFactory(module, contextProvider);
	}

	/**
	 * A null from the module becomes a NullPointerException with the quoted message rather than a
	 * null binding.
	 */
	public static FirebaseAnalytics proxyProvideFirebaseAnalyticsInstance(ConfigModule module, Context context) {
		return Preconditions.checkNotNull(module.provideFirebaseAnalyticsInstance(context), "Cannot return null from a non-@Nullable @Provides method");
	}
}
