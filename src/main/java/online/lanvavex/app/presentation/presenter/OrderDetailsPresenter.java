/*
 * Loads one order's details and then its route map image for the OrderDetailsView, chaining two
 * asynchronous requests so the map is requested only after the details have arrived. The loading
 * indicator shown at first attach is hidden on each path where the chain ends: after the map
 * image, after a map failure, and after a details failure. The order id is fixed at construction,
 * so each presenter serves a single order.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.di.ActivityScope;
import online.lanvavex.app.presentation.view.OrderDetailsView;

@ActivityScope
public class OrderDetailsPresenter extends MvpPresenter<OrderDetailsView> {

    private MapService mMapService;

    private OrdersRepository mOrdersRepository;

    /**
     * Id passed to the repository for the details request; set once at construction and never
     * changed.
     */
    private final String mOrderId;

    public OrderDetailsPresenter(
            MapService mapService,
            OrdersRepository ordersRepository,
            String orderId) {
        mMapService = mapService;
        mOrdersRepository = ordersRepository;
        mOrderId = orderId;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().showLoading();
        // 1. Request order details
        mOrdersRepository.getOrderDetails(mOrderId,
                new OrdersRepository.OrderDetailsCallback() {

                    @Override
                    public void onSuccess(OrderDetails orderDetails) {
                        // 2. Show order details
                        getViewState().showOrderDetails(orderDetails);

                        // 3. Request order route map image
                        mMapService.getOrderRouteMapImage(orderDetails,
                                new MapService.Callback<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] mapImage) {
                                        // 4. Show order route map
                                        getViewState().hideLoading();
                                        getViewState().showRouteMap(mapImage);
                                    }

                                    @Override
                                    public void onDataNotAvailable() {
                                        getViewState().hideLoading();
                                        getViewState().showMapError();
                                    }
                                });
                    }

                    @Override
                    public void onDataNotAvailable() {
                        // A details failure ends the chain with no map request and no error
                        // message; only the loading indicator is cleared.
                        getViewState().hideLoading();
                    }
                });
    }
}
