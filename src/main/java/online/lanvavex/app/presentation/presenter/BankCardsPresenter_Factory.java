/*
 * Builds BankCardsPresenter instances for Dagger from four providers: the session repository, the
 * bank card operations interactor, the pay debt use case and the config repository. get() forwards
 * the stored providers to the static provideInstance. That method calls get() on each provider in
 * that order and passes the results to the presenter constructor. create and the constructor only
 * store the providers.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;
import online.lanvavex.app.domain.interactor.PayDebtUseCase;

public final class BankCardsPresenter_Factory implements Factory<BankCardsPresenter> {
  /**
   * Providers are held instead of values, so each get() resolves its dependencies at that moment.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BankCardOperationsInteractor>
      bankCardOperationsInteractorProvider;

  private final Provider<PayDebtUseCase> payDebtUseCaseProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public BankCardsPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.bankCardOperationsInteractorProvider = bankCardOperationsInteractorProvider;
    this.payDebtUseCaseProvider = payDebtUseCaseProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public BankCardsPresenter get() {
    // Each call constructs a new BankCardsPresenter; no presenter is kept between calls.
    return provideInstance(
        sessionRepositoryProvider,
        bankCardOperationsInteractorProvider,
        payDebtUseCaseProvider,
        configRepositoryProvider);
  }

  public static BankCardsPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    // The argument order must match the constructor's parameter order, which is also the order in
    // which the providers are resolved.
    return new BankCardsPresenter(
        sessionRepositoryProvider.get(),
        bankCardOperationsInteractorProvider.get(),
        payDebtUseCaseProvider.get(),
        configRepositoryProvider.get());
  }

  public static BankCardsPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    // This static entry point resolves nothing, so no dependency is built until get() runs.
    return new BankCardsPresenter_Factory(
        sessionRepositoryProvider,
        bankCardOperationsInteractorProvider,
        payDebtUseCaseProvider,
        configRepositoryProvider);
  }

  /** Proxies {@link BankCardsPresenter#BankCardsPresenter(SessionRepository, BankCardOperationsInteractor, PayDebtUseCase, ConfigRepository)}. */
  public static BankCardsPresenter newBankCardsPresenter(
      SessionRepository sessionRepository,
      BankCardOperationsInteractor bankCardOperationsInteractor,
      PayDebtUseCase payDebtUseCase,
      ConfigRepository configRepository) {
    // Takes ready values instead of providers, for callers that already hold all four
    // dependencies.
    return new BankCardsPresenter(
        sessionRepository, bankCardOperationsInteractor, payDebtUseCase, configRepository);
  }
}
