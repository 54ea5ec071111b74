/*
 * A Dagger factory for ResourceFeaturesManager. get() builds a new instance on every call from the
 * Context the provider returns. create wraps a provider in a factory, and
 * newResourceFeaturesManager builds an instance directly from a given Context.
 */
package online.lanvavex.app.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResourceFeaturesManager_Factory implements Factory<ResourceFeaturesManager> {
  private final Provider<Context> contextProvider;

  public ResourceFeaturesManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceFeaturesManager get() {
    return provideInstance(contextProvider);
  }

  public static ResourceFeaturesManager provideInstance(Provider<Context> contextProvider) {
    return new ResourceFeaturesManager(contextProvider.get());
  }

  public static ResourceFeaturesManager_Factory create(Provider<Context> contextProvider) {
    return new ResourceFeaturesManager_Factory(contextProvider);
  }

  public static ResourceFeaturesManager newResourceFeaturesManager(Context context) {
    return new ResourceFeaturesManager(context);
  }
}
