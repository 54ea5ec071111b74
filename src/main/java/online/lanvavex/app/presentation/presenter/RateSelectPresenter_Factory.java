/*
 * Builds RateSelectPresenter for Dagger from four providers: REST API, branding repository,
 * location service and Android Context. get() delegates to provideInstance, which reads each
 * provider once and passes the values to the package-private constructor in that order. create()
 * wraps the providers, and newRateSelectPresenter() takes ready instances.
 */
package online.lanvavex.app.presentation.presenter;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;

@SuppressWarnings("WeakerAccess")
public final class RateSelectPresenter_Factory implements Factory<RateSelectPresenter> {
  /**
   * Each provider is stored as given and read on every get(), so the scoping of the values is
   * decided by their bindings, not here.
   */
  private final Provider<RestApi> restApiProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<Context> contextProvider;

  public RateSelectPresenter_Factory(
      Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<Context> contextProvider) {
    this.restApiProvider = restApiProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RateSelectPresenter get() {
    return provideInstance(
        restApiProvider,
        brandingDataRepositoryProvider,
        locationServiceProvider,
        contextProvider);
  }

  /**
   * Providers are read in constructor order, and every call produces a new presenter.
   */
  public static RateSelectPresenter provideInstance(
      Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<Context> contextProvider) {
    return new RateSelectPresenter(
        restApiProvider.get(),
        brandingDataRepositoryProvider.get(),
        locationServiceProvider.get(),
        contextProvider.get());
  }

  /**
   * This only wraps the providers; nothing is read from them until get().
   */
  public static RateSelectPresenter_Factory create(
      Provider<RestApi> restApiProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<Context> contextProvider) {
    return new RateSelectPresenter_Factory(
        restApiProvider,
        brandingDataRepositoryProvider,
        locationServiceProvider,
        contextProvider);
  }

  /**
   * Makes the same constructor call without providers, for callers that already hold the four
   * dependencies.
   */
  public static RateSelectPresenter newRateSelectPresenter(
      RestApi restApi,
      BrandingDataRepository brandingDataRepository,
      LocationService locationService,
      Context context) {
    return new RateSelectPresenter(restApi, brandingDataRepository, locationService, context);
  }
}
