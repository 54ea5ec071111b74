/*
 * Builds RegionSelectionPresenter instances from a single UserSettingsRepository provider. get()
 * delegates to provideInstance, which resolves the provider once and passes the value to
 * proxyProvideRegistrationPresenter. That method calls
 * RegionSelectionModule.provideRegistrationPresenter and turns a null result into a
 * NullPointerException. The factory stores no presenter, so each get() means one provider call and
 * one module call.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;

public final class RegionSelectionModule_ProvideRegistrationPresenterFactory
    implements Factory<RegionSelectionPresenter> {
  private final RegionSelectionModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public RegionSelectionModule_ProvideRegistrationPresenterFactory(
      RegionSelectionModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public RegionSelectionPresenter get() {
    return provideInstance(module, userSettingsRepositoryProvider);
  }

  public static RegionSelectionPresenter provideInstance(
      RegionSelectionModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // The provider is resolved before the module method runs; if its get() throws, no presenter is
    // built.
    return proxyProvideRegistrationPresenter(module, userSettingsRepositoryProvider.get());
  }

  public static RegionSelectionModule_ProvideRegistrationPresenterFactory create(
      RegionSelectionModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new RegionSelectionModule_ProvideRegistrationPresenterFactory(
        module, userSettingsRepositoryProvider);
  }

  public static RegionSelectionPresenter proxyProvideRegistrationPresenter(
      RegionSelectionModule instance,
      UserSettingsRepository userSettingsRepository) {
    return Preconditions.checkNotNull(
        instance.provideRegistrationPresenter(userSettingsRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
