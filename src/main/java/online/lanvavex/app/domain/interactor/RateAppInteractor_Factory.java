/*
 * Dagger factory for RateAppInteractor, able to call its package-private constructor from the same
 * package. Each get() resolves the UserSettingsRepository provider and returns a new interactor.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class RateAppInteractor_Factory implements Factory<RateAppInteractor> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public RateAppInteractor_Factory(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public RateAppInteractor get() {
    return provideInstance(userSettingsRepositoryProvider);
  }

  public static RateAppInteractor provideInstance(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // RateAppInteractor fetches its ConfigRepository from Injector when it checks, so that
    // repository is not a constructor argument here.
    return new RateAppInteractor(userSettingsRepositoryProvider.get());
  }

  public static RateAppInteractor_Factory create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new RateAppInteractor_Factory(userSettingsRepositoryProvider);
  }

  public static RateAppInteractor newRateAppInteractor(
      UserSettingsRepository userSettingsRepository) {
    return new RateAppInteractor(userSettingsRepository);
  }
}
