/*
 * Supplies FeaturesManager objects. Each get reads the held Context provider once, and
 * proxyProvideFeaturesManager passes that Context to ApplicationModule.provideFeaturesManager,
 * which builds a new ResourceFeaturesManager. A null return from the module raises a
 * NullPointerException rather than being returned, and no instance is kept between calls.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.FeaturesManager;

public final class ApplicationModule_ProvideFeaturesManagerFactory implements Factory<FeaturesManager> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideFeaturesManagerFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FeaturesManager get() {
    return provideInstance(module, contextProvider);
  }

  public static FeaturesManager provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    // The provider is queried here, during the call rather than at construction, so creating the
    // factory does not itself obtain a Context.
    return proxyProvideFeaturesManager(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideFeaturesManagerFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideFeaturesManagerFactory(module, contextProvider);
  }

  public static FeaturesManager proxyProvideFeaturesManager(ApplicationModule instance,
      Context context) {
    return Preconditions.checkNotNull(instance.provideFeaturesManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
