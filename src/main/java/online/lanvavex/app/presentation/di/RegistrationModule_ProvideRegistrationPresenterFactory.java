/*
 * Adapts the registration module's provider method to Dagger's Factory interface so a component
 * can build the presenter only when asked. The factory is made once, through create or the
 * constructor, from the module instance and one Provider per dependency. Each get calls
 * provideInstance, which pulls a value from every Provider in declaration order and hands them to
 * proxyProvideRegistrationPresenter. That method invokes the module method and rejects a null
 * result. The factory holds no presenter of its own, so any single-instance behaviour comes from
 * the component that wraps it.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase;
import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

public final class RegistrationModule_ProvideRegistrationPresenterFactory implements Factory<RegistrationPresenter> {
  /**
   * Module whose provideRegistrationPresenter method does the construction; it is passed to the
   * static helpers on each get.
   */
  private final RegistrationModule module;

  /**
   * Providers are stored instead of their values, so dependencies are resolved only when get runs.
   * A scoped provider then returns its shared object, and an unscoped one returns a new object.
   */
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<ValidateRegistrationInputUseCase> validateRegistrationInputUseCaseProvider;

  private final Provider<RegisterUserUseCase> registerUserUseCaseProvider;

  private final Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<UnfinishedRegistrationUseCase> unfinishedRegistrationUseCaseProvider;

  /**
   * Only stores references and calls no provider, so creating the factory builds none of the seven
   * dependencies.
   */
  public RegistrationModule_ProvideRegistrationPresenterFactory(RegistrationModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ValidateRegistrationInputUseCase> validateRegistrationInputUseCaseProvider,
      Provider<RegisterUserUseCase> registerUserUseCaseProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<UnfinishedRegistrationUseCase> unfinishedRegistrationUseCaseProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.validateRegistrationInputUseCaseProvider = validateRegistrationInputUseCaseProvider;
    this.registerUserUseCaseProvider = registerUserUseCaseProvider;
    this.attachBankCardUseCaseProvider = attachBankCardUseCaseProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.unfinishedRegistrationUseCaseProvider = unfinishedRegistrationUseCaseProvider;
  }

  @Override
  public RegistrationPresenter get() {
    // Runs the whole chain again on each call, so two get calls build two presenters.
    return provideInstance(module, userSettingsRepositoryProvider, brandingDataRepositoryProvider, validateRegistrationInputUseCaseProvider, registerUserUseCaseProvider, attachBankCardUseCaseProvider, analyticAggregatorProvider, unfinishedRegistrationUseCaseProvider);
  }

  public static RegistrationPresenter provideInstance(RegistrationModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ValidateRegistrationInputUseCase> validateRegistrationInputUseCaseProvider,
      Provider<RegisterUserUseCase> registerUserUseCaseProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<UnfinishedRegistrationUseCase> unfinishedRegistrationUseCaseProvider) {
    // Resolves the seven dependencies left to right in this order. If one provider throws, the
    // providers after it are not called and no presenter is built.
    return proxyProvideRegistrationPresenter(module, userSettingsRepositoryProvider.get(), brandingDataRepositoryProvider.get(), validateRegistrationInputUseCaseProvider.get(), registerUserUseCaseProvider.get(), attachBankCardUseCaseProvider.get(), analyticAggregatorProvider.get(), unfinishedRegistrationUseCaseProvider.get());
  }

  /**
   * Static wiring entry point, equivalent to calling the constructor with the same arguments.
   */
  public static RegistrationModule_ProvideRegistrationPresenterFactory create(
      RegistrationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ValidateRegistrationInputUseCase> validateRegistrationInputUseCaseProvider,
      Provider<RegisterUserUseCase> registerUserUseCaseProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<UnfinishedRegistrationUseCase> unfinishedRegistrationUseCaseProvider) {
    return new RegistrationModule_ProvideRegistrationPresenterFactory(module, userSettingsRepositoryProvider, brandingDataRepositoryProvider, validateRegistrationInputUseCaseProvider, registerUserUseCaseProvider, attachBankCardUseCaseProvider, analyticAggregatorProvider, unfinishedRegistrationUseCaseProvider);
  }

  public static RegistrationPresenter proxyProvideRegistrationPresenter(
      RegistrationModule instance, UserSettingsRepository userSettingsRepository,
      BrandingDataRepository brandingDataRepository,
      ValidateRegistrationInputUseCase validateRegistrationInputUseCase,
      RegisterUserUseCase registerUserUseCase, AttachBankCardUseCase attachBankCardUseCase,
      AnalyticAggregator analyticAggregator,
      UnfinishedRegistrationUseCase unfinishedRegistrationUseCase) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null, so callers of get never receive null.
    return Preconditions.checkNotNull(instance.provideRegistrationPresenter(userSettingsRepository, brandingDataRepository, validateRegistrationInputUseCase, registerUserUseCase, attachBankCardUseCase, analyticAggregator, unfinishedRegistrationUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
