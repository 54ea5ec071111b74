/*
 * Carries one order id, fixed at construction, and builds OrderDetailsPresenter instances for it
 * from a MapService and an OrdersRepository.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;

class OrderDetailsModule {

    /**
     * Every presenter this module builds receives this same id; a different order needs a new
     * module instance.
     */
    private final String mOrderId;

    OrderDetailsModule(String orderId) {
        mOrderId = orderId;
    }

    @ActivityScope
    OrderDetailsPresenter provideOrderDetailsPresenter(MapService mapService,
                                                       OrdersRepository ordersRepository) {
        return new OrderDetailsPresenter(mapService, ordersRepository, mOrderId);
    }
}
