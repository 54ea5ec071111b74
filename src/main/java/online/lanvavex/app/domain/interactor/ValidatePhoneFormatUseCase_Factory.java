/*
 * Dagger factory for the phone-format validator, which needs no dependencies. create() always
 * returns the same factory object, while get() and the static builders create a fresh validator
 * each time.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

public final class ValidatePhoneFormatUseCase_Factory implements Factory<ValidatePhoneFormatUseCase> {
  private static final ValidatePhoneFormatUseCase_Factory INSTANCE = new ValidatePhoneFormatUseCase_Factory();

  @Override
  public ValidatePhoneFormatUseCase get() {
    return provideInstance();
  }

  public static ValidatePhoneFormatUseCase provideInstance() {
    return new ValidatePhoneFormatUseCase();
  }

  public static ValidatePhoneFormatUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidatePhoneFormatUseCase newValidatePhoneFormatUseCase() {
    return new ValidatePhoneFormatUseCase();
  }
}
