/*
 * Supplies LocationService objects. Each get resolves the held Context provider and hands that
 * Context through proxyProvideLocationService to ApplicationModule.provideLocationService, which
 * builds a new LocationServiceImpl. A null result is raised as a NullPointerException, and the
 * factory stores no instance between calls.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;

public final class ApplicationModule_ProvideLocationServiceFactory implements Factory<LocationService> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideLocationServiceFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationService get() {
    return provideInstance(module, contextProvider);
  }

  public static LocationService provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    // The Context is fetched at call time, so a provider that changes what it returns affects only
    // later services, not earlier ones.
    return proxyProvideLocationService(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideLocationServiceFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideLocationServiceFactory(module, contextProvider);
  }

  public static LocationService proxyProvideLocationService(ApplicationModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideLocationService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
