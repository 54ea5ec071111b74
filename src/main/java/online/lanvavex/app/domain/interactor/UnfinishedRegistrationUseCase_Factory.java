/*
 * Dagger factory for UnfinishedRegistrationUseCase, which combines the REST client with the e-mail
 * and phone format validators. It stores three providers and reads none of them until get(). Each
 * get() pulls one value from each provider and constructs a new use case. The constructor it calls
 * is package-private, so the factory must stay in this package.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;

public final class UnfinishedRegistrationUseCase_Factory implements Factory<UnfinishedRegistrationUseCase> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider;

  private final Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider;

  public UnfinishedRegistrationUseCase_Factory(Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    this.restApiProvider = restApiProvider;
    this.validateEmailFormatUseCaseProvider = validateEmailFormatUseCaseProvider;
    this.validatePhoneFormatUseCaseProvider = validatePhoneFormatUseCaseProvider;
  }

  @Override
  public UnfinishedRegistrationUseCase get() {
    // Routes through provideInstance so the lookup order is defined in one place.
    return provideInstance(restApiProvider, validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  public static UnfinishedRegistrationUseCase provideInstance(Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    // The order follows the constructor: REST client, then the e-mail validator, then the phone
    // validator. The two validators are distinct types, so swapping them fails to compile.
    return new UnfinishedRegistrationUseCase(restApiProvider.get(), validateEmailFormatUseCaseProvider.get(), validatePhoneFormatUseCaseProvider.get());
  }

  public static UnfinishedRegistrationUseCase_Factory create(Provider<RestApi> restApiProvider,
      Provider<ValidateEmailFormatUseCase> validateEmailFormatUseCaseProvider,
      Provider<ValidatePhoneFormatUseCase> validatePhoneFormatUseCaseProvider) {
    // Stores the providers only; none is read here.
    return new UnfinishedRegistrationUseCase_Factory(restApiProvider, validateEmailFormatUseCaseProvider, validatePhoneFormatUseCaseProvider);
  }

  public static UnfinishedRegistrationUseCase newUnfinishedRegistrationUseCase(RestApi restApi,
      Object validateEmailFormatUseCase,
      Object validatePhoneFormatUseCase) {
    // The validators arrive as Object and are cast. Passing any other type fails at run time with
    // ClassCastException, not at compile time.
    return new UnfinishedRegistrationUseCase(restApi, (ValidateEmailFormatUseCase) validateEmailFormatUseCase, (ValidatePhoneFormatUseCase) validatePhoneFormatUseCase);
  }
}
