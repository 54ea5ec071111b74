/*
 * Dagger factory that builds SmsLoginPresenter from three providers: a login interactor, an SMS
 * sign-in interactor and a branding data repository. get() hands off to provideInstance, which
 * resolves every provider at call time and calls the constructor, so each get() returns a new
 * presenter. create() wraps the providers in a factory, while newSmsLoginPresenter takes
 * dependencies that are already resolved.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

public final class SmsLoginPresenter_Factory implements Factory<SmsLoginPresenter> {
  /**
   * Providers are kept instead of their values so each dependency is resolved when get() runs, not
   * when the factory is built.
   */
  private final Provider<LoginInteractor> loginInteractorProvider;

  private final Provider<SmsSignInInteractor> signInInteractorProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  public SmsLoginPresenter_Factory(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    this.loginInteractorProvider = loginInteractorProvider;
    this.signInInteractorProvider = signInInteractorProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
  }

  @Override
  public SmsLoginPresenter get() {
    return provideInstance(loginInteractorProvider, signInInteractorProvider, brandingDataRepositoryProvider);
  }

  public static SmsLoginPresenter provideInstance(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    // Arguments go to the constructor by position, so this order must match SmsLoginPresenter's
    // parameter list.
    return new SmsLoginPresenter(loginInteractorProvider.get(), signInInteractorProvider.get(), brandingDataRepositoryProvider.get());
  }

  public static SmsLoginPresenter_Factory create(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<SmsSignInInteractor> signInInteractorProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new SmsLoginPresenter_Factory(loginInteractorProvider, signInInteractorProvider, brandingDataRepositoryProvider);
  }

  /**
   * Bypasses the providers entirely; callers pass the three dependencies in the same order the
   * constructor expects.
   */
  public static SmsLoginPresenter newSmsLoginPresenter(LoginInteractor loginInteractor, SmsSignInInteractor signInInteractor, BrandingDataRepository brandingDataRepository) {
    return new SmsLoginPresenter(loginInteractor, signInInteractor, brandingDataRepository);
  }
}
