/*
 * Dagger factory that builds ValidateRegistrationInputUseCase through its no-argument constructor.
 * create() returns the single static factory, while get(), provideInstance() and
 * newValidateRegistrationInputUseCase() each construct a separate instance per call.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

public final class ValidateRegistrationInputUseCase_Factory implements Factory<ValidateRegistrationInputUseCase> {
  private static final ValidateRegistrationInputUseCase_Factory INSTANCE = new ValidateRegistrationInputUseCase_Factory();

  @Override
  public ValidateRegistrationInputUseCase get() {
    return provideInstance();
  }

  public static ValidateRegistrationInputUseCase provideInstance() {
    return new ValidateRegistrationInputUseCase();
  }

  public static ValidateRegistrationInputUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateRegistrationInputUseCase newValidateRegistrationInputUseCase() {
    return new ValidateRegistrationInputUseCase();
  }
}
