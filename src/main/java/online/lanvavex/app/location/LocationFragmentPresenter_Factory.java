/*
 * Dagger factory for LocationFragmentPresenter. get() pulls a UserSettingsRepository from the held
 * provider on every call and wraps it in a new presenter, so each call returns a separate
 * presenter. The static create and newLocationFragmentPresenter methods build the factory, or a
 * presenter from a ready repository, without needing an instance.
 */
package online.lanvavex.app.location;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class LocationFragmentPresenter_Factory implements Factory<LocationFragmentPresenter> {
  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public LocationFragmentPresenter_Factory(Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public LocationFragmentPresenter get() {
    return provideInstance(userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter provideInstance(Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // The provider is queried here, once per presenter, and not when the factory is constructed.
    return new LocationFragmentPresenter(userSettingsRepositoryProvider.get());
  }

  public static LocationFragmentPresenter_Factory create(
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LocationFragmentPresenter_Factory(userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter newLocationFragmentPresenter(
      UserSettingsRepository userSettingsRepository) {
    return new LocationFragmentPresenter(userSettingsRepository);
  }
}
