/*
 * Builds OrderDetailsPresenter instances by resolving a MapService and an OrdersRepository from
 * their providers and passing them to OrderDetailsModule.provideOrderDetailsPresenter. That method
 * adds the order id the module was created with. get() delegates to provideInstance, which
 * resolves the two providers and calls proxyProvideOrderDetailsPresenter, where a null result
 * becomes a NullPointerException. Nothing is cached, so each get() means a fresh module call.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;

public final class OrderDetailsModule_ProvideOrderDetailsPresenterFactory
    implements Factory<OrderDetailsPresenter> {
  /**
   * The order id is not held here and reaches the presenter only through this module, so the
   * factory must be built with the module for the intended order.
   */
  private final OrderDetailsModule module;

  private final Provider<MapService> mapServiceProvider;

  private final Provider<OrdersRepository> ordersRepositoryProvider;

  public OrderDetailsModule_ProvideOrderDetailsPresenterFactory(
      OrderDetailsModule module,
      Provider<MapService> mapServiceProvider,
      Provider<OrdersRepository> ordersRepositoryProvider) {
    this.module = module;
    this.mapServiceProvider = mapServiceProvider;
    this.ordersRepositoryProvider = ordersRepositoryProvider;
  }

  @Override
  public OrderDetailsPresenter get() {
    return provideInstance(module, mapServiceProvider, ordersRepositoryProvider);
  }

  public static OrderDetailsPresenter provideInstance(
      OrderDetailsModule module,
      Provider<MapService> mapServiceProvider,
      Provider<OrdersRepository> ordersRepositoryProvider) {
    // mapServiceProvider is queried before ordersRepositoryProvider.
    return proxyProvideOrderDetailsPresenter(
        module, mapServiceProvider.get(), ordersRepositoryProvider.get());
  }

  public static OrderDetailsModule_ProvideOrderDetailsPresenterFactory create(
      OrderDetailsModule module,
      Provider<MapService> mapServiceProvider,
      Provider<OrdersRepository> ordersRepositoryProvider) {
    return new OrderDetailsModule_ProvideOrderDetailsPresenterFactory(
        module, mapServiceProvider, ordersRepositoryProvider);
  }

  public static OrderDetailsPresenter proxyProvideOrderDetailsPresenter(
      OrderDetailsModule instance,
      MapService mapService,
      OrdersRepository ordersRepository) {
    return Preconditions.checkNotNull(
        instance.provideOrderDetailsPresenter(mapService, ordersRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
