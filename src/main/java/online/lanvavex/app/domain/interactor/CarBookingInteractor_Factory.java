/*
 * Dagger Factory for CarBookingInteractor. It holds four providers, and each get() takes one
 * instance from each and passes them to the constructor in this order: session repository,
 * backend, location service, user settings. create builds the factory from providers, and
 * newCarBookingInteractor builds the interactor from instances the caller already has.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class CarBookingInteractor_Factory implements Factory<CarBookingInteractor> {
  /**
   * The four provider fields match the constructor's parameter order; changing that order means
   * changing every method below in step.
   */
  private final Provider<SessionRepository> sessionDataRepositoryProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public CarBookingInteractor_Factory(
      Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.sessionDataRepositoryProvider = sessionDataRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public CarBookingInteractor get() {
    // A new interactor is built on every call. Whether its dependencies are shared between calls
    // depends only on how the providers are scoped.
    return provideInstance(
        sessionDataRepositoryProvider,
        backendServiceProvider,
        locationServiceProvider,
        userSettingsRepositoryProvider);
  }

  /**
   * Static, so it can be called without a factory instance. Each provider's get() runs once per
   * call.
   */
  public static CarBookingInteractor provideInstance(
      Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new CarBookingInteractor(
        sessionDataRepositoryProvider.get(),
        backendServiceProvider.get(),
        locationServiceProvider.get(),
        userSettingsRepositoryProvider.get());
  }

  /**
   * Only stores the providers; no dependency is resolved until get() is called.
   */
  public static CarBookingInteractor_Factory create(
      Provider<SessionRepository> sessionDataRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new CarBookingInteractor_Factory(
        sessionDataRepositoryProvider,
        backendServiceProvider,
        locationServiceProvider,
        userSettingsRepositoryProvider);
  }

  /**
   * Skips providers entirely and passes the given instances straight to the constructor, in the
   * same order as provideInstance.
   */
  public static CarBookingInteractor newCarBookingInteractor(
      SessionRepository sessionDataRepository,
      RestApi backendService,
      LocationService locationService,
      UserSettingsRepository userSettingsRepository) {
    return new CarBookingInteractor(
        sessionDataRepository, backendService, locationService, userSettingsRepository);
  }
}
