/*
 * Builds map data from the Google Maps web services over OkHttp. getOrderRouteMapImage turns an
 * order's events into an OrderRoute and asks the Directions service for a polyline through the
 * intermediate points. It then requests a Static Maps image that draws that polyline with start,
 * intermediate and finish markers. getRoute asks the Directions service for a walking route
 * between two coordinates and returns its decoded points plus the total walking time. Both public
 * methods make blocking HTTP calls inside mNetworkExecutor.execute and hand results to the
 * callback through postOnUi.
 */
package online.lanvavex.app.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.OrderDetails;
import online.lanvavex.app.R;
import online.lanvavex.app.Utils;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.widgets.map.model.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapService implements MapService {

    private static final String KEY = "key";

    private static final String BASE_URL_GOOGLE_MAP = "https://maps.googleapis.com/maps/api";
    private static final String API_KEY = "key";

    private static final String BASE_URL_STATIC_MAP = BASE_URL_GOOGLE_MAP + "/staticmap";
    private static final String SIZE = "size";
    private static final String LANGUAGE = "language";
    private static final String MARKERS = "markers";
    private static final String PATH = "path";
    /**
     * Prefix marking a value as an encoded polyline in the path and waypoints parameters.
     */
    private static final String ENC = "enc:";

    private static final String BASE_URL_DIRECTIONS = BASE_URL_GOOGLE_MAP + "/directions/json";
    private static final String ORIGIN = "origin";
    private static final String DESTINATION = "destination";
    private static final String MODE = "mode";
    private static final String MODE_WALKING = "walking";
    private static final String WAYPOINTS = "waypoints";

    private Context mContext;
    private OkHttpClient mOkHttpClient;
    private NetworkExecutor mNetworkExecutor;
    /**
     * Receives IO and JSON failures from the order-route requests; getRoute logs its failures only
     * to logcat.
     */
    private final AnalyticAggregator mAnalyticAggregator;

    @Retention(RetentionPolicy.SOURCE)
    @interface MarkerSize{
        String TINY = "tiny";
        String SMALL = "small";
        String MID = "mid";
    }

    /**
     * The OkHttpClient is built here with default settings and shared by every request this
     * instance makes.
     */
    public GoogleMapService(Context context, NetworkExecutor networkExecutor, AnalyticAggregator aggregator) {
        this.mContext = context;
        this.mNetworkExecutor = networkExecutor;
        this.mOkHttpClient = new OkHttpClient.Builder().build();
        this.mAnalyticAggregator = aggregator;
    }

    /**
     * Returns map image as bytes in Callback
     *
     * @param orderDetails order details
     * @param callback     bytes in callback
     **/
    @Override
    public void getOrderRouteMapImage(final OrderDetails orderDetails, Callback<byte[]> callback) {
        // Everything below, including both blocking HTTP requests, runs on the executor; the
        // callback is invoked only through postOnUi.
        mNetworkExecutor.execute(() -> {
            byte[] mapImageBitmap = null;
            // Requires a non-empty event list, because OrderRoute takes the first and last events
            // as start and finish.
            OrderRoute orderRoute = new OrderRoute(orderDetails.getEvents());


            //Здесь запрос
            String encodedRoutepath = getOrderRoute(orderRoute);

            // A null polyline means the Directions request failed or did not return status OK, so
            // no image is requested.
            if (encodedRoutepath == null) {
                mNetworkExecutor.postOnUi(callback::onDataNotAvailable);
                return;
            }
            // Each marker group becomes its own markers parameter; for example, a start event at
            // lat 55.5, lon 37.5 gives "label:S|55.5,37.5".
            String startPointMarkers = constructMarkersParametersFromEvents("S", new OrderDetails.Event[]{orderRoute.bookEvent});
            String routePointsMarkers = constructMarkersParametersFromEvents("P", orderRoute.routeEvents.toArray(new OrderDetails.Event[0]));
            String endPointMarkers = constructMarkersParametersFromEvents("F", new OrderDetails.Event[]{orderRoute.finishRentEvent});


            HttpUrl.Builder httpBuilder = HttpUrl.parse(BASE_URL_STATIC_MAP).newBuilder();
            httpBuilder.addQueryParameter(SIZE, "640x580");
            httpBuilder.addQueryParameter(LANGUAGE, Locale.getDefault().getLanguage());
            // Values are percent-encoded with Uri.encode and added as already-encoded parameters,
            // so the '|', ':' and ',' separators are escaped exactly once.
            httpBuilder.addEncodedQueryParameter(PATH, ENC + Uri.encode(encodedRoutepath));

            httpBuilder.addEncodedQueryParameter(MARKERS, Uri.encode(endPointMarkers));
            httpBuilder.addEncodedQueryParameter(MARKERS, Uri.encode(routePointsMarkers));
            httpBuilder.addEncodedQueryParameter(MARKERS, Uri.encode(startPointMarkers));
            // The static map request takes its key from a string resource, while getRoute uses
            // Utils.KEY_GOOGLE_MAPS.
            httpBuilder.addQueryParameter(KEY, mContext.getString(R.string.google_api_key));

            String url = httpBuilder.build().toString();
            Request request = new Request.Builder().url(url).build();

            try {
                // A non-successful status leaves mapImageBitmap null, which the UI callback below
                // reports as onDataNotAvailable; an empty body is treated the same way.
                Response response = mOkHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    mapImageBitmap = response.body().bytes();
                }

            } catch (IOException e) {
                e.printStackTrace();
                mAnalyticAggregator.logException(e, "Error in static mapFromJson response");
            }
            byte[] finalMapImageBitmap = mapImageBitmap;

            mNetworkExecutor.postOnUi(() -> {
                if (finalMapImageBitmap != null && finalMapImageBitmap.length > 0) {
                    callback.onSuccess(finalMapImageBitmap);
                } else {
                    Log.w("lanvavex", "getOrderRouteMapImage() failed");
                    callback.onDataNotAvailable();
                }
            });
        });
    }

    /**
     * Asks the Directions service for a route from the booking event to the finish event through
     * every intermediate event, and returns the first route's overview polyline string. Returns
     * null when the request fails, times out, finds no routes or the status is not OK. If the
     * status is OK but the polyline object has no points, optString yields an empty string.
     */
    private String getOrderRoute(OrderRoute orderRoute) {
        ArrayList<LatLng> orderPath = new ArrayList<>();
        for (OrderDetails.Event event : orderRoute.routeEvents) {
            orderPath.add(new LatLng(event.getLat(), event.getLon()));
        }

        // The intermediate points are compressed into one encoded polyline so they fit in a single
        // waypoints parameter.
        String encodedRoutepath = PolyUtil.encode(orderPath);

        HttpUrl.Builder httpBuilder = HttpUrl.parse(BASE_URL_DIRECTIONS).newBuilder();
        httpBuilder.addQueryParameter(ORIGIN,
                orderRoute.bookEvent.getLat()
                        + "," + orderRoute.bookEvent.getLon());
        httpBuilder.addQueryParameter(DESTINATION,
                orderRoute.finishRentEvent.getLat()
                        + "," + orderRoute.finishRentEvent.getLon());
        // The waypoints value is wrapped as enc:<polyline>: and pre-encoded in the same way as the
        // static map path.
        httpBuilder.addEncodedQueryParameter(WAYPOINTS, ENC + Uri.encode(encodedRoutepath) + ":");

        String url = httpBuilder.build().toString();
        Request request = new Request.Builder().url(url).build();

        String routePolyData = null;
        try {
            Response response = mOkHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {

                JSONObject jsonObject = new JSONObject(response.body().string());

                // optString returns an empty string when status is missing, so this comparison
                // never sees null.
                if (jsonObject.optString("status").equals("OK")) {

                    JSONArray routes = jsonObject.optJSONArray("routes");
                    if (routes != null && routes.length() > 0) {
                        JSONObject route = routes.optJSONObject(0);
                        if (route != null) {
                            JSONObject overviewPolyline = route.optJSONObject("overview_polyline");
                            if (overviewPolyline != null)
                                routePolyData = overviewPolyline.optString("points");
                        }
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            Log.e("asdf", "GoogleMapService.getOrderRoute", e);
        } catch (IOException | JSONException e) {
            // IO and JSON errors are reported to analytics without a message; routePolyData stays
            // null in both catch branches.
            mAnalyticAggregator.logException(e, null);
        }
        return routePolyData;
    }

    /**
     * Builds one Static Maps markers value: an optional one-character label followed by "|lat,lon"
     * for each event, and labels that are null or longer than one character are left out. For
     * label "P" and events at (1.5, 2.5) and (3.5, 4.5) the result is "label:P|1.5,2.5|3.5,4.5".
     * An empty array gives an empty string.
     */
    private String constructMarkersParametersFromEvents(String label, OrderDetails.Event[] orderEvents) {
        if (orderEvents.length == 0)
            return "";

        StringBuilder markers = new StringBuilder();
        if (label != null && label.length() == 1) {
            markers.append("label:");
            markers.append(label);
        }
        for (int i = 0; i < orderEvents.length; i++) {
            // each location is separated by "|"
            markers.append("|");
            markers.append(orderEvents[i].getLat());
            markers.append(",");
            markers.append(orderEvents[i].getLon());
        }

        return markers.toString();
    }

    /**
     * Splits an order's events into the first event (booking), the last event (finish) and the
     * deduplicated events between them. List.remove(Object) drops the first element equal to each
     * endpoint. With a single event, bookEvent and finishRentEvent are the same object and
     * routeEvents ends up empty.
     */
    private class OrderRoute {
        private final OrderDetails.Event bookEvent;
        private final OrderDetails.Event finishRentEvent;
        private List<OrderDetails.Event> routeEvents;

        OrderRoute(List<OrderDetails.Event> orderEvents) {
            this.bookEvent = orderEvents.get(0);
            this.finishRentEvent = orderEvents.get(orderEvents.size() - 1);
            this.routeEvents = optimizeEvents(orderEvents);
            this.routeEvents.remove(bookEvent);
            this.routeEvents.remove(finishRentEvent);
        }
    }

    /**
     * @return events without consecutive duplicated locations
     */
    private ArrayList<OrderDetails.Event> optimizeEvents(List<OrderDetails.Event> eventList) {
        ArrayList<OrderDetails.Event> optimizedEventRoute = new ArrayList<>();
        if (eventList.isEmpty()) {
            return optimizedEventRoute;
        }

        // A two-event list is returned unchanged even if both events share a location, so start
        // and finish stay separate entries.
        if (eventList.size() == 2) {
            optimizedEventRoute.addAll(eventList);
            return optimizedEventRoute;
        }

        LatLng previousEventLatLng = null;
        for (int i = 0; i < eventList.size(); i++) {
            LatLng currentEventLatLng = new LatLng(eventList.get(i).getLat(),
                    eventList.get(i).getLon());

            // In a run of events at the same location, only the first event of the run is kept. A
            // run that reaches the end of the list keeps the final event instead, so the last
            // event of the order stays last. For example, locations A, A, B, B at indices 0 to 3
            // give [event0, event3]: event1 is skipped, event2 is added, and at the last index
            // event2 is replaced by event3.
            if (previousEventLatLng != null && previousEventLatLng.equals(currentEventLatLng)) {
                if (i == eventList.size() - 1) {
                    if (previousEventLatLng.equals(currentEventLatLng)) {
                        //remove preLast
                        optimizedEventRoute.remove(optimizedEventRoute.size()-1);
                        optimizedEventRoute.add(eventList.get(i));
                    } else {
                        optimizedEventRoute.add(eventList.get(i));
                    }
                }
            } else {
                optimizedEventRoute.add(eventList.get(i));
            }
            // Each event is compared with the event just before it, whether or not that one was
            // kept.
            previousEventLatLng = currentEventLatLng;
        }

        return optimizedEventRoute;
    }

    /**
     * Requests a walking route from origin to destination and converts the first route into a
     * Route. Status OK always yields a non-null Route, even with no routes, polyline or legs, so
     * onSuccess may receive an empty coordinate list or no walk time. An HTTP error, any other
     * status or any exception leads to onDataNotAvailable.
     */
    @Override
    public void getRoute(Coordinates origin, Coordinates destination, Callback<Route> callback) {
        mNetworkExecutor.execute(() -> {
            Route route = null;
            try {
                HttpUrl.Builder httpBuilder = HttpUrl.parse(BASE_URL_DIRECTIONS).newBuilder();
                httpBuilder.addQueryParameter(ORIGIN, origin.latitude + "," + origin.longitude);
                httpBuilder.addQueryParameter(DESTINATION, destination.latitude + "," + destination.longitude);
                httpBuilder.addQueryParameter(MODE, MODE_WALKING);
                httpBuilder.addQueryParameter(LANGUAGE, Locale.getDefault().getLanguage());
                httpBuilder.addQueryParameter(KEY, Utils.KEY_GOOGLE_MAPS);

                String url = httpBuilder.build().toString();

                Request request = new Request.Builder().url(url).build();

                Response response = mOkHttpClient.newCall(request).execute();

                if (response.isSuccessful()) {

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String status = jsonObject.optString("status");

                    if ("OK".equals(status)) {
                        JSONArray routes = jsonObject.optJSONArray("routes");
                        route = new Route(new ArrayList<>());

                        if (routes != null && routes.length() > 0) {

                            JSONObject routesJson = routes.optJSONObject(0);
                            if (routesJson != null) {
                                JSONObject overviewPolyline = routesJson.optJSONObject("overview_polyline");
                                if (overviewPolyline != null) {
                                    String points = overviewPolyline.optString("points");
                                    if (!TextUtils.isEmpty(points)) {
                                        // The decoded polyline becomes the coordinate list, and
                                        // the requested destination is appended after it.
                                        List<LatLng> pointList = Utils.decodePoly(points);
                                        for (int i = 0; i < pointList.size(); i ++) {
                                            LatLng point = pointList.get(i);
                                            route.getRouteCoordinates()
                                                    .add(new Coordinates(
                                                            point.latitude,
                                                            point.longitude
                                                    ));
                                        }
                                        // adds last point of route
                                        route.getRouteCoordinates()
                                                .add(new Coordinates(destination.latitude, destination.longitude));
                                    } else {
                                        Log.e("lanvavex", "points string is empty");
                                    }
                                } else {
                                    Log.e("lanvavex", "overview_polyline == null");
                                }
                                JSONArray legs = routesJson.optJSONArray("legs");
                                if (legs != null) {
                                    // Durations are summed in seconds across all legs, skipping
                                    // missing or non-positive values, because optDouble falls back
                                    // to -1. For example, legs of 300 and 420 seconds give 720,
                                    // which is passed to Utils.formatTime as 12.0 minutes.
                                    double dur = 0.0;
                                    for (int i = 0; i < legs.length(); i++) {
                                        JSONObject leg = legs.optJSONObject(i);
                                        JSONObject durationJson = leg.optJSONObject("duration");
                                        if (durationJson != null) {
                                            double v = durationJson.optDouble("value", -1.0);
                                            if (v > 0) {
                                                dur += v;
                                            }
                                        }
                                    }
                                    // Walk time is left unset when no positive duration was found.
                                    if (dur > 0) {
                                        route.setWalkTime(Utils.formatTime(mContext, dur / 60));
                                    }
                                }
                            } else {
                                Log.e("lanvavex", "route == null");
                            }
                        } else {
                            Log.e("lanvavex", "Routes array is empty");
                        }
                    } else {
                        Log.e("lanvavex", "Routes returned '" + status + "'");
                    }
                }
            } catch (Exception e) {
                Log.e("lanvavex", "error in getRoute", e);
                // Any failure, even after a Route was partly built, discards the result so the
                // callback reports no data.
                route = null;
            }
            Route finalRoute = route;
            mNetworkExecutor.postOnUi(() -> {
                if (finalRoute != null) {
                    callback.onSuccess(finalRoute);
                } else {
                    callback.onDataNotAvailable();
                }
            });
        });
    }
}
