/*
 * Builds MyTripsPresenter instances by resolving an OrdersRepository and a BrandingDataRepository
 * from their providers and passing them to MyTripsModule.provideRegistrationPresenter. get()
 * delegates to provideInstance, which resolves both providers in that order and hands them to
 * proxyProvideRegistrationPresenter. There a null result is turned into a NullPointerException.
 * The factory keeps no presenter, so each get() runs the whole sequence again.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.presenter.MyTripsPresenter;

public final class MyTripsModule_ProvideRegistrationPresenterFactory
    implements Factory<MyTripsPresenter> {
  private final MyTripsModule module;

  private final Provider<OrdersRepository> ordersRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  public MyTripsModule_ProvideRegistrationPresenterFactory(
      MyTripsModule module,
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    this.module = module;
    this.ordersRepositoryProvider = ordersRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
  }

  @Override
  public MyTripsPresenter get() {
    return provideInstance(module, ordersRepositoryProvider, brandingDataRepositoryProvider);
  }

  public static MyTripsPresenter provideInstance(
      MyTripsModule module,
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    // ordersRepositoryProvider.get() runs before brandingDataRepositoryProvider.get(); if the
    // first throws, the second is never queried.
    return proxyProvideRegistrationPresenter(
        module, ordersRepositoryProvider.get(), brandingDataRepositoryProvider.get());
  }

  public static MyTripsModule_ProvideRegistrationPresenterFactory create(
      MyTripsModule module,
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider) {
    return new MyTripsModule_ProvideRegistrationPresenterFactory(
        module, ordersRepositoryProvider, brandingDataRepositoryProvider);
  }

  public static MyTripsPresenter proxyProvideRegistrationPresenter(
      MyTripsModule instance,
      OrdersRepository ordersRepository,
      BrandingDataRepository brandingDataRepository) {
    // Returns the presenter unchanged when it is non-null; a null from the module method throws
    // with the message below.
    return Preconditions.checkNotNull(
        instance.provideRegistrationPresenter(ordersRepository, brandingDataRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
