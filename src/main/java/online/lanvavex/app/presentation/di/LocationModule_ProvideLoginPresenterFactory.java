/*
 * Dagger Factory for LocationFragmentPresenter: get() resolves the UserSettingsRepository provider
 * through provideInstance, and proxyProvideLoginPresenter then calls
 * LocationModule.provideLoginPresenter and rejects a null result. The factory stores no presenter,
 * so each get() builds a new one, and single-instance behaviour under ActivityScope has to come
 * from whatever wraps this factory.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.location.LocationFragmentPresenter;

public final class LocationModule_ProvideLoginPresenterFactory
    implements Factory<LocationFragmentPresenter> {
  private final LocationModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public LocationModule_ProvideLoginPresenterFactory(
      LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public LocationFragmentPresenter get() {
    return provideInstance(module, userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter provideInstance(
      LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // The repository is fetched on each call rather than once in the constructor.
    return proxyProvideLoginPresenter(module, userSettingsRepositoryProvider.get());
  }

  public static LocationModule_ProvideLoginPresenterFactory create(
      LocationModule module, Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new LocationModule_ProvideLoginPresenterFactory(module, userSettingsRepositoryProvider);
  }

  public static LocationFragmentPresenter proxyProvideLoginPresenter(
      LocationModule instance, UserSettingsRepository userSettingsRepository) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideLoginPresenter(userSettingsRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
