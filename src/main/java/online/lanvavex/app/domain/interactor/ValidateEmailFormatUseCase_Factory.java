/*
 * Dagger factory for a validator with no dependencies. create() always returns the one shared
 * factory, but get() and both static builders make a new validator on every call.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

public final class ValidateEmailFormatUseCase_Factory implements Factory<ValidateEmailFormatUseCase> {
  private static final ValidateEmailFormatUseCase_Factory INSTANCE = new ValidateEmailFormatUseCase_Factory();

  @Override
  public ValidateEmailFormatUseCase get() {
    return provideInstance();
  }

  public static ValidateEmailFormatUseCase provideInstance() {
    return new ValidateEmailFormatUseCase();
  }

  public static ValidateEmailFormatUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateEmailFormatUseCase newValidateEmailFormatUseCase() {
    return new ValidateEmailFormatUseCase();
  }
}
