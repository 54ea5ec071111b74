/*
 * Dagger factory for the new-password validator, which has no dependencies. The static INSTANCE is
 * reused by create(), but every get() or static builder call returns a newly constructed
 * validator.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

public final class ValidateNewPasswordUseCase_Factory implements Factory<ValidateNewPasswordUseCase> {
  private static final ValidateNewPasswordUseCase_Factory INSTANCE = new ValidateNewPasswordUseCase_Factory();

  @Override
  public ValidateNewPasswordUseCase get() {
    return provideInstance();
  }

  public static ValidateNewPasswordUseCase provideInstance() {
    return new ValidateNewPasswordUseCase();
  }

  public static ValidateNewPasswordUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateNewPasswordUseCase newValidateNewPasswordUseCase() {
    return new ValidateNewPasswordUseCase();
  }
}
