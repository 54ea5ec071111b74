/*
 * Supplies ImageUtils objects. get goes through provideInstance, which reads the Context provider,
 * to proxyProvideImageUtils, which calls ApplicationModule.provideImageUtils and rejects a null
 * result with a NullPointerException. Each call constructs a fresh ImageUtils, since neither this
 * factory nor the module keeps one.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.utils.ImageUtils;

public final class ApplicationModule_ProvideImageUtilsFactory implements Factory<ImageUtils> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideImageUtilsFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageUtils get() {
    return provideInstance(module, contextProvider);
  }

  public static ImageUtils provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    return proxyProvideImageUtils(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideImageUtilsFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideImageUtilsFactory(module, contextProvider);
  }

  /**
   * Static entry for a caller that already holds a Context; it skips the provider but keeps the
   * null check.
   */
  public static ImageUtils proxyProvideImageUtils(ApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideImageUtils(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
