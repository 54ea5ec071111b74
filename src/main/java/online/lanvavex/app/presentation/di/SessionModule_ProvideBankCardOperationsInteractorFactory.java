/*
 * Adapts SessionModule's bank card operations provider method to a Dagger Factory. get resolves
 * the bank cards repository, an attach use case and the session repository through their
 * Providers. It hands them to proxyProvideBankCardOperationsInteractor, which calls the module and
 * rejects null. The factory builds a new interactor on every get; the session scope on the binding
 * is applied by the component around it.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;

public final class SessionModule_ProvideBankCardOperationsInteractorFactory implements Factory<BankCardOperationsInteractor> {
  private final SessionModule module;

  private final Provider<BankCardsRepository> bankCardsRepositoryProvider;

  /**
   * The attach use case binding is unscoped, so each call to this provider builds a new use case
   * with its own executor. Under the session scope that happens once per session component.
   */
  private final Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public SessionModule_ProvideBankCardOperationsInteractorFactory(SessionModule module,
      Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.module = module;
    this.bankCardsRepositoryProvider = bankCardsRepositoryProvider;
    this.attachBankCardUseCaseProvider = attachBankCardUseCaseProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public BankCardOperationsInteractor get() {
    // Each call repeats the full resolution and constructs another interactor.
    return provideInstance(module, bankCardsRepositoryProvider, attachBankCardUseCaseProvider, sessionRepositoryProvider);
  }

  public static BankCardOperationsInteractor provideInstance(SessionModule module,
      Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    // Dependencies are fetched in constructor order, so a failure resolving the attach use case
    // stops before the session repository is requested.
    return proxyProvideBankCardOperationsInteractor(module, bankCardsRepositoryProvider.get(), attachBankCardUseCaseProvider.get(), sessionRepositoryProvider.get());
  }

  public static SessionModule_ProvideBankCardOperationsInteractorFactory create(
      SessionModule module, Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SessionModule_ProvideBankCardOperationsInteractorFactory(module, bankCardsRepositoryProvider, attachBankCardUseCaseProvider, sessionRepositoryProvider);
  }

  public static BankCardOperationsInteractor proxyProvideBankCardOperationsInteractor(
      SessionModule instance, BankCardsRepository bankCardsRepository,
      AttachBankCardUseCase attachBankCardUseCase, SessionRepository sessionRepository) {
    // A null from the module method turns into a NullPointerException here.
    return Preconditions.checkNotNull(instance.provideBankCardOperationsInteractor(bankCardsRepository, attachBankCardUseCase, sessionRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
