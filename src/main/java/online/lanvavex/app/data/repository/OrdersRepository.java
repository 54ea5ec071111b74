/*
 * Contract for paged retrieval of order summaries within a date range and for loading one order's
 * details, each answered through its own callback.
 */
package online.lanvavex.app.data.repository;

import java.util.List;

import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.DataModels.OrderShortInfo;

public interface OrdersRepository {
    /**
     * The defaults ask for the first page of five orders from the given start date with an empty
     * end date. The date fields are package-private, while page and count are public.
     */
    class Specification {
        String dateFrom = "01.01.2010";
        String dateTo = "";
        public int page = 0;
        public int count = 5;
    }

    interface OrdersCallback {
        void onSuccess(List<OrderShortInfo> orderShortInfos);

        void onDataNotAvailable();
    }

    void getOrders(Specification specification, OrdersCallback callback);

    interface OrderDetailsCallback {
        void onSuccess(OrderDetails orderDetails);

        void onDataNotAvailable();
    }

    void getOrderDetails(String orderId, OrderDetailsCallback callback);
}
