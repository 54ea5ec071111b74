/*
 * Adapts SessionModule's bank cards repository method to a Dagger Factory. get pulls RestApi from
 * its Provider, the module wraps it in BankCardsRepositoryImpl, and a null result is rejected.
 * Each get builds a new repository, and sharing is left to the session-scoped component.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BankCardsRepository;

public final class SessionModule_ProvideBankCardsRepositoryFactory implements Factory<BankCardsRepository> {
  private final SessionModule module;

  /**
   * Resolved on every get, not when the factory is built.
   */
  private final Provider<RestApi> restApiProvider;

  public SessionModule_ProvideBankCardsRepositoryFactory(SessionModule module,
      Provider<RestApi> restApiProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public BankCardsRepository get() {
    return provideInstance(module, restApiProvider);
  }

  public static BankCardsRepository provideInstance(SessionModule module,
      Provider<RestApi> restApiProvider) {
    return proxyProvideBankCardsRepository(module, restApiProvider.get());
  }

  public static SessionModule_ProvideBankCardsRepositoryFactory create(SessionModule module,
      Provider<RestApi> restApiProvider) {
    return new SessionModule_ProvideBankCardsRepositoryFactory(module, restApiProvider);
  }

  public static BankCardsRepository proxyProvideBankCardsRepository(SessionModule instance,
      RestApi restApi) {
    // Throws NullPointerException if the module returns null; the module method shown always
    // returns a new object.
    return Preconditions.checkNotNull(instance.provideBankCardsRepository(restApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
