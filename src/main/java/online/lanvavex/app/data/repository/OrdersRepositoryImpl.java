/*
 * Forwards order list and order detail requests to the backend unchanged and relays the results to
 * the caller's callback. Nothing is cached, and backend error codes and messages are dropped in
 * favour of onDataNotAvailable.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.DataModels.OrderShortInfo;
import online.lanvavex.app.data.net.RestApi;

public class OrdersRepositoryImpl implements OrdersRepository {

    private RestApi service;

    public OrdersRepositoryImpl(RestApi backendService) {
        service = backendService;
    }

    @Override
    public void getOrders(Specification specification, OrdersCallback ordersCallBack) {
        // The backend takes count before page, then the two date strings exactly as held in the
        // Specification, so a default Specification requests page 0 with five orders.
        service.getOrders(specification.count, specification.page, specification.dateFrom, specification.dateTo, new RestApi.ResponseCallback<List<OrderShortInfo>>() {
            @Override
            public void onSuccess(List<OrderShortInfo> results) {
                ordersCallBack.onSuccess(results);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                ordersCallBack.onDataNotAvailable();
            }
        });
    }

    @Override
    public void getOrderDetails(String orderId, OrderDetailsCallback orderDetailsCallback) {
        service.getOrderDetails(orderId, new RestApi.ResponseCallback<OrderDetails>() {
            @Override
            public void onSuccess(OrderDetails results) {
                orderDetailsCallback.onSuccess(results);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String error) {
                orderDetailsCallback.onDataNotAvailable();
            }
        });
    }
}
