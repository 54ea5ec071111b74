/*
 * Builds ProfilePresenter from a SessionRepository provider: create stores the provider, and each
 * get resolves it and constructs a new presenter through provideInstance. newProfilePresenter
 * takes a ready repository instead.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class ProfilePresenter_Factory implements Factory<ProfilePresenter> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ProfilePresenter_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ProfilePresenter get() {
    return provideInstance(sessionRepositoryProvider);
  }

  public static ProfilePresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider) {
    // The provider is resolved on every call rather than cached in the factory.
    return new ProfilePresenter(sessionRepositoryProvider.get());
  }

  public static ProfilePresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ProfilePresenter_Factory(sessionRepositoryProvider);
  }

  public static ProfilePresenter newProfilePresenter(SessionRepository sessionRepository) {
    return new ProfilePresenter(sessionRepository);
  }
}
