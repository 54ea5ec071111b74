/*
 * Dagger factory for SmsVerificationPresenter, fed by providers for an SMS sign-in interactor, a
 * config repository and a user settings repository. get() goes through provideInstance, which
 * calls each provider's get() and constructs a fresh presenter every time. create() builds the
 * factory from providers, and newSmsVerificationPresenter constructs directly from resolved
 * objects.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;

public final class SmsVerificationPresenter_Factory implements Factory<SmsVerificationPresenter> {
  /**
   * Holding providers defers resolution until each get(), so the factory itself can be created
   * before its dependencies exist.
   */
  private final Provider<SmsSignInInteractor> smsSignInInteractorProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public SmsVerificationPresenter_Factory(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.smsSignInInteractorProvider = smsSignInInteractorProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public SmsVerificationPresenter get() {
    return provideInstance(smsSignInInteractorProvider, configRepositoryProvider, userSettingsRepositoryProvider);
  }

  public static SmsVerificationPresenter provideInstance(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Positional arguments: interactor, config, then user settings, matching the constructor's
    // order.
    return new SmsVerificationPresenter(smsSignInInteractorProvider.get(), configRepositoryProvider.get(), userSettingsRepositoryProvider.get());
  }

  public static SmsVerificationPresenter_Factory create(
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new SmsVerificationPresenter_Factory(smsSignInInteractorProvider, configRepositoryProvider, userSettingsRepositoryProvider);
  }

  /**
   * Skips provider resolution; useful where the three dependencies are already in hand.
   */
  public static SmsVerificationPresenter newSmsVerificationPresenter(SmsSignInInteractor smsSignInInteractor, ConfigRepository configRepository, UserSettingsRepository userSettingsRepository) {
    return new SmsVerificationPresenter(smsSignInInteractor, configRepository, userSettingsRepository);
  }
}
