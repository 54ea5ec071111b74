/*
 * Asynchronous map operations that report through Callback: onSuccess with the result, or
 * onDataNotAvailable when nothing could be produced.
 */
package online.lanvavex.app.data;

import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.widgets.map.model.Route;

public interface MapService {

    void getOrderRouteMapImage(OrderDetails orderDetails, Callback<byte[]> callback);

    void getRoute(Coordinates from, Coordinates to, Callback<Route> callback);

    interface Callback<T> {
        void onDataNotAvailable();

        void onSuccess(T t);
    }

}
