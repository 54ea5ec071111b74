/*
 * Supplies WebClient objects. get reads the Context provider, and proxyProvideWebClient passes
 * that Context to ApplicationModule.provideWebClient, which defers to WebClient.getDefault. A null
 * from that chain raises a NullPointerException carrying the fixed message. This factory adds no
 * caching of its own.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.WebClient;

public final class ApplicationModule_ProvideWebClientFactory implements Factory<WebClient> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideWebClientFactory(ApplicationModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WebClient get() {
    return provideInstance(module, contextProvider);
  }

  public static WebClient provideInstance(ApplicationModule module,
      Provider<Context> contextProvider) {
    return proxyProvideWebClient(module, contextProvider.get());
  }

  public static ApplicationModule_ProvideWebClientFactory create(ApplicationModule module,
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideWebClientFactory(module, contextProvider);
  }

  /**
   * Whether repeated calls share one client is decided by WebClient.getDefault, not by this
   * method.
   */
  public static WebClient proxyProvideWebClient(ApplicationModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideWebClient(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
