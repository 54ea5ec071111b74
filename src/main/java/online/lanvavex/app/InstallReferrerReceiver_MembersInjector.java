/*
 * Dagger members injector that sets InstallReferrerReceiver's mUserSettingsRepository field.
 * injectMembers pulls an instance from the provider on each call and passes it to the static
 * setter. Other generated code can also call that setter directly with an instance it already
 * holds.
 */
package online.lanvavex.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class InstallReferrerReceiver_MembersInjector implements MembersInjector<InstallReferrerReceiver> {
  private final Provider<UserSettingsRepository> mUserSettingsRepositoryProvider;

  public InstallReferrerReceiver_MembersInjector(
      Provider<UserSettingsRepository> mUserSettingsRepositoryProvider) {
    this.mUserSettingsRepositoryProvider = mUserSettingsRepositoryProvider;
  }

  public static MembersInjector<InstallReferrerReceiver> create(
      Provider<UserSettingsRepository> mUserSettingsRepositoryProvider) {
    return new InstallReferrerReceiver_MembersInjector(mUserSettingsRepositoryProvider);
  }

  @Override
  public void injectMembers(InstallReferrerReceiver instance) {
    // The provider is asked anew on each injection, so whether receivers share one repository
    // depends on how that binding is scoped.
    injectMUserSettingsRepository(instance, mUserSettingsRepositoryProvider.get());
  }

  public static void injectMUserSettingsRepository(InstallReferrerReceiver instance,
      UserSettingsRepository mUserSettingsRepository) {
    instance.mUserSettingsRepository = mUserSettingsRepository;
  }
}
