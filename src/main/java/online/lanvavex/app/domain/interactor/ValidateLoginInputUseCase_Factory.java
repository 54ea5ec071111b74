/*
 * Dagger factory for the login-input validator, which takes no dependencies. create() hands out
 * the single static factory, while get(), provideInstance() and the static builder each construct
 * a separate validator.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

public final class ValidateLoginInputUseCase_Factory implements Factory<ValidateLoginInputUseCase> {
  private static final ValidateLoginInputUseCase_Factory INSTANCE = new ValidateLoginInputUseCase_Factory();

  @Override
  public ValidateLoginInputUseCase get() {
    return provideInstance();
  }

  public static ValidateLoginInputUseCase provideInstance() {
    return new ValidateLoginInputUseCase();
  }

  public static ValidateLoginInputUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateLoginInputUseCase newValidateLoginInputUseCase() {
    return new ValidateLoginInputUseCase();
  }
}
