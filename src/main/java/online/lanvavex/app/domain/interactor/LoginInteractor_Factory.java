/*
 * Dagger factory for LoginInteractor; being in the same package lets it call the package-private
 * constructor. It stores the two validator providers, and get() resolves both on each call to
 * build a new interactor.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginInteractor_Factory implements Factory<LoginInteractor> {
  /**
   * Provider for the email validator; its get() is called only when an interactor is built.
   */
  private final Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider;

  private final Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider;

  public LoginInteractor_Factory(Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
                                 Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    this.validateEmailFormatUseCaseProvider = validateEmailFormatUseCaseProvider;
    this.validatePhoneFormatUseCaseProvider = validatePhoneFormatUseCaseProvider;
  }

  @Override
  public LoginInteractor get() {
    return provideInstance(validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  public static LoginInteractor provideInstance(Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
                                                 Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    // The email validator is resolved before the phone validator, matching the constructor's
    // argument order.
    return new LoginInteractor(validateEmailFormatUseCaseProvider.get(), validatePhoneFormatUseCaseProvider.get());
  }

  public static LoginInteractor_Factory create(Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
                                               Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    return new LoginInteractor_Factory(validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  /**
   * Takes Object parameters and casts them, so passing any other type fails at run time with
   * ClassCastException rather than at compile time.
   */
  public static LoginInteractor newLoginInteractor(Object validateEmailFormatUseCase, Object validatePhoneFormatUseCase) {
    return new LoginInteractor((ValidateEmailFormatUseCase) validateEmailFormatUseCase, (ValidatePhoneFormatUseCase) validatePhoneFormatUseCase);
  }
}
