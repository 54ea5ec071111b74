/*
 * Supplies a HiAnalyticsInstance through ConfigModule.provideHiAnalyticsInstance and resolves the
 * Context provider on each get().
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.huawei.hms.analytics.HiAnalyticsInstance;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigModule_ProvideHiAnalyticsInstanceFactory implements Factory<HiAnalyticsInstance> {
	private final ConfigModule module;

	private final Provider<Context> contextProvider;

	public ConfigModule_ProvideHiAnalyticsInstanceFactory(ConfigModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * Every call re-runs the module method, which switches analytics and auto-collection on again
	 * for the instance it gets.
	 */
	@Override
	public HiAnalyticsInstance get() {
		return provideInstance(module, contextProvider);
	}

	public static HiAnalyticsInstance provideInstance(ConfigModule module, Provider<Context> contextProvider) {
		return proxyProvideHiAnalyticsInstance(module, contextProvider.get());
	}

	public static ConfigModule_ProvideHiAnalyticsInstanceFactory create(ConfigModule module, Provider<Context> contextProvider) {
		return new ConfigModule_ProvideHiAnalyticsInstanceFactory(module, contextProvider);
	}

	/**
	 * Throws a NullPointerException with the quoted message if the module returns null.
	 */
	public static HiAnalyticsInstance proxyProvideHiAnalyticsInstance(ConfigModule module, Context context) {
		return Preconditions.checkNotNull(module.provideHiAnalyticsInstance(context), "Cannot return null from a non-@Nullable @Provides method");
	}
}
