/*
 * Builds OrderCompletePresenter instances from four dependencies: a SessionRepository, a
 * BrandingDataRepository, a RateAppInteractor and a ConfigRepository. The constructor or create
 * stores the module and one provider per dependency. get() forwards them to provideInstance, which
 * resolves each provider and passes the values to proxyProvideOrderCompletePresenter. That method
 * calls OrderCompleteModule.provideOrderCompletePresenter and refuses a null result. No presenter
 * is kept, so each get() resolves all four providers and calls the module once more.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;

public final class OrderCompleteModule_ProvideOrderCompletePresenterFactory
    implements Factory<OrderCompletePresenter> {
  /**
   * Module that performs construction. A null module is accepted by the constructor and fails only
   * when a presenter is requested.
   */
  private final OrderCompleteModule module;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<RateAppInteractor> rateAppInteractorProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Providers must be given in the module method's parameter order: session, branding, rate-app,
   * config.
   */
  public OrderCompleteModule_ProvideOrderCompletePresenterFactory(
      OrderCompleteModule module,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<RateAppInteractor> rateAppInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.module = module;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.rateAppInteractorProvider = rateAppInteractorProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public OrderCompletePresenter get() {
    // Delegates to the static path so the factory instance and direct static callers build the
    // presenter the same way.
    return provideInstance(
        module,
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        rateAppInteractorProvider,
        configRepositoryProvider);
  }

  public static OrderCompletePresenter provideInstance(
      OrderCompleteModule module,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<RateAppInteractor> rateAppInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    // The four get() calls run left to right, session first and config last, before
    // provideOrderCompletePresenter is entered. An exception from any of them stops the sequence
    // and no presenter is built.
    return proxyProvideOrderCompletePresenter(
        module,
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        rateAppInteractorProvider.get(),
        configRepositoryProvider.get());
  }

  public static OrderCompleteModule_ProvideOrderCompletePresenterFactory create(
      OrderCompleteModule module,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<RateAppInteractor> rateAppInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new OrderCompleteModule_ProvideOrderCompletePresenterFactory(
        module,
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        rateAppInteractorProvider,
        configRepositoryProvider);
  }

  public static OrderCompletePresenter proxyProvideOrderCompletePresenter(
      OrderCompleteModule instance,
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository,
      RateAppInteractor rateAppInteractor,
      ConfigRepository configRepository) {
    // checkNotNull passes a non-null presenter through and otherwise throws a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        instance.provideOrderCompletePresenter(
            sessionRepository, brandingDataRepository, rateAppInteractor, configRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
