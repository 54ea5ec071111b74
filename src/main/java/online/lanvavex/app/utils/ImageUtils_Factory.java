/*
 * Dagger factory that builds ImageUtils from a Context provider. get() delegates to
 * provideInstance, which asks the provider for a Context on each call. newImageUtils builds one
 * from a given Context.
 */
package online.lanvavex.app.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageUtils_Factory implements Factory<ImageUtils> {
  private final Provider<Context> contextProvider;

  public ImageUtils_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageUtils get() {
    return provideInstance(contextProvider);
  }

  public static ImageUtils provideInstance(Provider<Context> contextProvider) {
    return new ImageUtils(contextProvider.get());
  }

  /**
   * Only stores the provider; no Context is fetched until get() runs.
   */
  public static ImageUtils_Factory create(Provider<Context> contextProvider) {
    return new ImageUtils_Factory(contextProvider);
  }

  public static ImageUtils newImageUtils(Context context) {
    return new ImageUtils(context);
  }
}
