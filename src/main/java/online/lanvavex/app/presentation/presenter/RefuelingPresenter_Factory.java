/*
 * Builds RefuelingPresenter for Dagger from providers of the session repository, branding
 * repository and car booking interactor. get() goes through provideInstance, which reads each
 * provider once per call and builds a new presenter. create() wraps providers without reading
 * them, and newRefuelingPresenter() accepts ready instances. The argument order matches the
 * constructor: session, then branding, then interactor.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;

@SuppressWarnings("WeakerAccess")
public final class RefuelingPresenter_Factory implements Factory<RefuelingPresenter> {
  /**
   * Each provider is stored as given and read again on every get(), so the scoping of the value is
   * up to the provider.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<CarBookingInteractor> carBookingInteractorProvider;

  public RefuelingPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.carBookingInteractorProvider = carBookingInteractorProvider;
  }

  @Override
  public RefuelingPresenter get() {
    return provideInstance(
        sessionRepositoryProvider, brandingDataRepositoryProvider, carBookingInteractorProvider);
  }

  /**
   * Every call yields a distinct presenter, since nothing is cached here.
   */
  public static RefuelingPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    return new RefuelingPresenter(
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        carBookingInteractorProvider.get());
  }

  /**
   * Nothing is read from the providers until get() is called on the returned factory.
   */
  public static RefuelingPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider) {
    return new RefuelingPresenter_Factory(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        carBookingInteractorProvider);
  }

  /**
   * Constructs the presenter directly, for callers that already hold the three dependencies.
   */
  public static RefuelingPresenter newRefuelingPresenter(
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository,
      CarBookingInteractor carBookingInteractor) {
    return new RefuelingPresenter(
        sessionRepository, brandingDataRepository, carBookingInteractor);
  }
}
