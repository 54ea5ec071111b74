// Stand-in for the maps engine of Google Play services (the remote half of play-services-maps, which exists only on a device with Google Play services): keeps the map's camera, markers, polygons and polylines in memory and calls the map's listeners, so GoogleMap works where Play services are missing (Robolectric).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine answers the calls GoogleMap, MapView, CameraUpdateFactory and BitmapDescriptorFactory
 * make into Play services (the play-services-maps 18.0.x binder interfaces) with plain objects:
 * a map whose camera moves at once (with camera-idle after every move), markers/polygons/polylines
 * kept in lists, a Mercator projection over the view size, and the click listeners the app sets.
 *
 * installIfServicesMissing puts it in place of the engine that MapsInitializer would load from Play
 * services; on a device with Play services it does nothing. Tests read what the app drew through
 * lastMap() and make taps with StandInMap.clickMarker.
 */
public final class StandInMapsEngine {

    private static final List<StandInMap> MAPS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int nextId = 0;

    private StandInMapsEngine() {
    }

    /**
     * Installs the engine unless Google Play services are available. Returns whether it is in place.
     */
    public static synchronized boolean installIfServicesMissing(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return false;
        }
        try {
            Field creatorField = zzca.class.getDeclaredField("zzc");
            creatorField.setAccessible(true);
            if (creatorField.get(null) == null) {
                creatorField.set(null, proxy(zzf.class, new CreatorHandler()));
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("play-services-maps internals changed", e);
        }
    }

    /**
     * The map made last, or null.
     */
    public static synchronized StandInMap lastMap() {
        return MAPS.isEmpty() ? null : MAPS.get(MAPS.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * The neutral answer for a call the engine has nothing to say about.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        if (type == List.class) return new ArrayList<>();
        return null;
    }

    /**
     * Handles the object methods of a proxy (identity equality) and asBinder.
     */
    private abstract static class BaseHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "equals":
                    if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Object.class) {
                        return proxy == args[0];
                    }
                    break;
                case "hashCode":
                    if (method.getParameterTypes().length == 0) return System.identityHashCode(proxy);
                    break;
                case "toString":
                    if (method.getParameterTypes().length == 0) return getClass().getSimpleName() + "@" + System.identityHashCode(proxy);
                    break;
                case "asBinder":
                    return null;
                default:
                    break;
            }
            Object result = handle(proxy, method.getName(), args == null ? new Object[0] : args);
            return result == NO_ANSWER ? defaultValue(method.getReturnType()) : result;
        }

        abstract Object handle(Object proxy, String name, Object[] args);
    }

    private static final Object NO_ANSWER = new Object();

    /**
     * The creator MapsInitializer asks for the factories and MapView asks for its delegate.
     */
    private static final class CreatorHandler extends BaseHandler {
        private final ICameraUpdateFactoryDelegate cameraUpdates = proxy(ICameraUpdateFactoryDelegate.class, new CameraUpdateFactoryHandler());
        private final zzi bitmapDescriptors = proxy(zzi.class, new BitmapDescriptorFactoryHandler());

        @Override
        Object handle(Object proxy, String name, Object[] args) {
            switch (name) {
                case "zzd": return 0;
                case "zze": return cameraUpdates;
                case "zzj": return bitmapDescriptors;
                case "zzg": {
                    Context context = (Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    GoogleMapOptions options = (GoogleMapOptions) args[1];
                    return proxy(IMapViewDelegate.class, new MapViewHandler(context, options));
                }
                default: return NO_ANSWER;
            }
        }
    }

    /**
     * A camera move as CameraUpdateFactory describes it: the factory method's name and arguments.
     */
    public static final class CameraMove {
        public final String kind;
        public final Object[] args;

        CameraMove(String kind, Object[] args) {
            this.kind = kind;
            this.args = args;
        }
    }

    private static final class CameraUpdateFactoryHandler extends BaseHandler {
        @Override
        Object handle(Object proxy, String name, Object[] args) {
            return ObjectWrapper.wrap(new CameraMove(name, args));
        }
    }

    /**
     * A marker image as BitmapDescriptorFactory describes it (a bitmap, a resource id, an asset...).
     */
    public static final class Icon {
        public final String kind;
        public final Object source;

        Icon(String kind, Object source) {
            this.kind = kind;
            this.source = source;
        }
    }

    private static final class BitmapDescriptorFactoryHandler extends BaseHandler {
        @Override
        Object handle(Object proxy, String name, Object[] args) {
            switch (name) {
                case "zzg": return ObjectWrapper.wrap(new Icon("bitmap", args[0]));
                case "zzj": return ObjectWrapper.wrap(new Icon("resource", args[0]));
                case "zze": return ObjectWrapper.wrap(new Icon("defaultHue", args[0]));
                case "zzd": return ObjectWrapper.wrap(new Icon("default", null));
                default: return ObjectWrapper.wrap(new Icon(name, args.length > 0 ? args[0] : null));
            }
        }
    }

    private static final class MapViewHandler extends BaseHandler {
        private final StandInMap map;
        private final FrameLayout view;

        MapViewHandler(Context context, GoogleMapOptions options) {
            view = new FrameLayout(context);
            map = new StandInMap(view, options);
            synchronized (StandInMapsEngine.class) {
                MAPS.add(map);
            }
        }

        @Override
        Object handle(Object proxy, String name, Object[] args) {
            switch (name) {
                case "getView": return ObjectWrapper.wrap(view);
                case "getMap": return map.delegate;
                case "getMapAsync": {
                    zzar callback = (zzar) args[0];
                    MAIN.post(() -> {
                        try {
                            callback.zzb(map.delegate);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                        map.notifyCameraIdle();
                    });
                    return null;
                }
                default: return NO_ANSWER;
            }
        }
    }

    /**
     * One map: its camera, what is drawn on it and its listeners.
     */
    public static final class StandInMap {
        final IGoogleMapDelegate delegate;
        private final View view;
        private LatLng target;
        private float zoom;
        private final int[] padding = new int[4];
        private final List<DrawnMarker> markers = new ArrayList<>();
        private final List<DrawnPolygon> polygons = new ArrayList<>();
        private final List<DrawnPolyline> polylines = new ArrayList<>();
        private final Map<String, Object> listeners = new HashMap<>();
        private boolean myLocationEnabled;

        StandInMap(View view, GoogleMapOptions options) {
            this.view = view;
            CameraPosition camera = options != null ? options.getCamera() : null;
            this.target = camera != null ? camera.target : new LatLng(0, 0);
            this.zoom = camera != null ? camera.zoom : 2f;
            this.delegate = proxy(IGoogleMapDelegate.class, new MapHandler());
        }

        public synchronized List<DrawnMarker> getMarkers() {
            List<DrawnMarker> shown = new ArrayList<>();
            for (DrawnMarker marker : markers) {
                if (marker.visible) shown.add(marker);
            }
            return shown;
        }

        public synchronized List<DrawnPolygon> getPolygons() {
            return Collections.unmodifiableList(new ArrayList<>(polygons));
        }

        public synchronized CameraPosition getCameraPosition() {
            return new CameraPosition(target, zoom, 0, 0);
        }

        /**
         * Taps a marker the way the map does: the marker click listener first, the result telling
         * whether the tap was taken.
         */
        public boolean clickMarker(DrawnMarker marker) {
            // When no listener is set, or the listener returns false, nothing more happens here,
            // whereas GoogleMap then centers the camera on the marker and opens its info window.
            zzat listener = (zzat) listeners.get("setOnMarkerClickListener");
            if (listener == null) return false;
            try {
                return listener.zzb(marker.delegate);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Each camera change calls the move listener once and then the idle listener, with no
         * move-started event, whereas GoogleMap calls onCameraMoveStarted first and onCameraMove
         * repeatedly while the camera moves.
         */
        void notifyCameraIdle() {
            Object move = listeners.get("setOnCameraMoveListener");
            Object idle = listeners.get("setOnCameraIdleListener");
            try {
                if (move != null) ((zzt) move).zzb();
                if (idle != null) ((zzp) idle).zzb();
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        private int width() {
            int width = view.getWidth() - padding[0] - padding[2];
            return width > 0 ? width : 1080;
        }

        private int height() {
            int height = view.getHeight() - padding[1] - padding[3];
            return height > 0 ? height : 1920;
        }

        /** World size in pixels at the current zoom (256 px tiles). */
        private double worldSize() {
            return 256 * Math.pow(2, zoom);
        }

        private static double mercatorX(double longitude) {
            return (longitude + 180) / 360;
        }

        private static double mercatorY(double latitude) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        private static double latitudeOf(double y) {
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        }

        synchronized Point toScreen(LatLng point) {
            double size = worldSize();
            double x = (mercatorX(point.longitude) - mercatorX(target.longitude)) * size + width() / 2.0 + padding[0];
            double y = (mercatorY(point.latitude) - mercatorY(target.latitude)) * size + height() / 2.0 + padding[1];
            return new Point((int) Math.round(x), (int) Math.round(y));
        }

        synchronized LatLng fromScreen(Point point) {
            double size = worldSize();
            double x = mercatorX(target.longitude) + (point.x - padding[0] - width() / 2.0) / size;
            double y = mercatorY(target.latitude) + (point.y - padding[1] - height() / 2.0) / size;
            return new LatLng(latitudeOf(y), x * 360 - 180);
        }

        synchronized VisibleRegion visibleRegion() {
            LatLng nearLeft = fromScreen(new Point(padding[0], padding[1] + height()));
            LatLng nearRight = fromScreen(new Point(padding[0] + width(), padding[1] + height()));
            LatLng farLeft = fromScreen(new Point(padding[0], padding[1]));
            LatLng farRight = fromScreen(new Point(padding[0] + width(), padding[1]));
            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(Math.max(-85, nearLeft.latitude), Math.max(-180, farLeft.longitude)),
                    new LatLng(Math.min(85, farRight.latitude), Math.min(180, farRight.longitude)));
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
        }

        private synchronized void apply(CameraMove move) {
            Object[] a = move.args;
            // Each camera change lands at once, and bearing and tilt are dropped. zoomTo,
            // newLatLngZoom and newCameraPosition take their zoom unclamped, whereas GoogleMap
            // keeps zoom between its minimum and maximum levels.
            switch (move.kind) {
                case "zoomIn": zoom = Math.min(21, zoom + 1); break;
                case "zoomOut": zoom = Math.max(2, zoom - 1); break;
                case "zoomTo": zoom = (Float) a[0]; break;
                case "zoomBy":
                // The focus point of zoomByWithFocus is ignored, so the target stays put, unlike
                // GoogleMap, which keeps the focus pixel over the same place.
                case "zoomByWithFocus": zoom = Math.max(2, Math.min(21, zoom + (Float) a[0])); break;
                case "newLatLng": target = (LatLng) a[0]; break;
                case "newLatLngZoom": target = (LatLng) a[0]; zoom = (Float) a[1]; break;
                case "newCameraPosition": target = ((CameraPosition) a[0]).target; zoom = ((CameraPosition) a[0]).zoom; break;
                case "scrollBy": target = fromScreen(new Point(
                        (int) (padding[0] + width() / 2.0 + (Float) a[0]), (int) (padding[1] + height() / 2.0 + (Float) a[1]))); break;
                case "newLatLngBounds":
                // Both cases fit to the view less its padding, or to 1080 by 1920 pixels while the
                // view has no size, taking the last argument as padding. So the width and height
                // given to newLatLngBoundsWithSize are ignored, and nothing throws before layout,
                // whereas GoogleMap uses the given size and throws IllegalStateException for
                // newLatLngBounds on a map with no size.
                case "newLatLngBoundsWithSize": {
                    LatLngBounds bounds = (LatLngBounds) a[0];
                    int boundsPadding = (Integer) a[a.length - 1];
                    target = bounds.getCenter();
                    double spanX = Math.max(1e-9, mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
                    double spanY = Math.max(1e-9, mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
                    double fitX = Math.max(1, width() - 2 * boundsPadding) / (256 * spanX);
                    double fitY = Math.max(1, height() - 2 * boundsPadding) / (256 * spanY);
                    zoom = (float) Math.max(2, Math.min(21, Math.log(Math.min(fitX, fitY)) / Math.log(2)));
                    break;
                }
                default: break;
            }
        }

        private void moveCamera(Object wrapped) {
            Object move = ObjectWrapper.unwrap((IObjectWrapper) wrapped);
            if (move instanceof CameraMove) {
                apply((CameraMove) move);
            }
            MAIN.post(this::notifyCameraIdle);
        }

        private final class MapHandler extends BaseHandler {
            /**
             * No setting is stored: every getter answers false, even after its setter, whereas
             * GoogleMap's UiSettings keep the values set and start with gestures enabled.
             */
            private final IUiSettingsDelegate uiSettings = proxy(IUiSettingsDelegate.class, new BaseHandler() {
                @Override
                Object handle(Object proxy, String name, Object[] args) {
                    return NO_ANSWER;
                }
            });
            private final IProjectionDelegate projection = proxy(IProjectionDelegate.class, new BaseHandler() {
                @Override
                Object handle(Object proxy, String name, Object[] args) {
                    switch (name) {
                        case "toScreenLocation": return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                        case "fromScreenLocation": return fromScreen((Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                        case "getVisibleRegion": return visibleRegion();
                        default: return NO_ANSWER;
                    }
                }
            });

            @Override
            Object handle(Object proxy, String name, Object[] args) {
                // Every listener is stored, but only the marker click, camera move and camera idle
                // listeners are ever called. Map taps, info windows and location sources have no
                // effect here, unlike GoogleMap.
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter") || name.equals("setLocationSource")) {
                    if (args[0] == null) listeners.remove(name); else listeners.put(name, args[0]);
                    return null;
                }
                switch (name) {
                    case "getCameraPosition": return getCameraPosition();
                    case "getUiSettings": return uiSettings;
                    case "getProjection": return projection;
                    // These limits are fixed, whereas GoogleMap's maximum zoom level can depend on
                    // the place shown and the map type.
                    case "getMaxZoomLevel": return 21f;
                    case "getMinZoomLevel": return 2f;
                    case "moveCamera":
                    case "animateCamera":
                    // The duration and callback are ignored: the camera jumps and the callback
                    // hears nothing, unlike GoogleMap, which animates and then calls onFinish or
                    // onCancel.
                    case "animateCameraWithCallback":
                    case "animateCameraWithDurationAndCallback":
                        moveCamera(args[0]);
                        return null;
                    case "setPadding":
                        for (int i = 0; i < 4; i++) padding[i] = (Integer) args[i];
                        return null;
                    // Only the flag is stored: there is no permission check and no location layer,
                    // whereas GoogleMap throws SecurityException without a location permission.
                    case "setMyLocationEnabled": myLocationEnabled = (Boolean) args[0]; return null;
                    case "isMyLocationEnabled": return myLocationEnabled;
                    // This always answers true and never reads the style, whereas GoogleMap
                    // answers false when the style cannot be parsed.
                    case "setMapStyle": return true;
                    case "addMarker": return addMarker((MarkerOptions) args[0]);
                    case "addPolygon": return addPolygon((PolygonOptions) args[0]);
                    case "addPolyline": return addPolyline((PolylineOptions) args[0]);
                    // Only markers, polygons and polylines are kept, so only they are cleared. Any
                    // other add call, such as addCircle, gets null from the engine.
                    case "clear":
                        synchronized (StandInMap.this) {
                            markers.clear();
                            polygons.clear();
                            polylines.clear();
                        }
                        return null;
                    case "getMapAsync": {
                        zzar callback = (zzar) args[0];
                        MAIN.post(() -> {
                            try {
                                callback.zzb(delegate);
                            } catch (android.os.RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        });
                        return null;
                    }
                    default: return NO_ANSWER;
                }
            }
        }

        private synchronized zzx addMarker(MarkerOptions options) {
            DrawnMarker marker = new DrawnMarker(this, options);
            markers.add(marker);
            return marker.delegate;
        }

        private synchronized zzaa addPolygon(PolygonOptions options) {
            DrawnPolygon polygon = new DrawnPolygon(this, options);
            polygons.add(polygon);
            return polygon.delegate;
        }

        private synchronized zzad addPolyline(PolylineOptions options) {
            DrawnPolyline polyline = new DrawnPolyline(this, options);
            polylines.add(polyline);
            return polyline.delegate;
        }

        synchronized void remove(Object drawn) {
            markers.remove(drawn);
            polygons.remove(drawn);
            polylines.remove(drawn);
        }
    }

    /**
     * A marker on a stand-in map, with the state Marker reads and writes.
     */
    public static final class DrawnMarker {
        final zzx delegate;
        private final StandInMap map;
        private final String id = "m" + (nextId++);
        public LatLng position;
        public String title;
        public String snippet;
        public Icon icon;
        public float zIndex;
        public float alpha;
        public boolean visible;
        public Object tag;

        DrawnMarker(StandInMap map, MarkerOptions options) {
            this.map = map;
            this.position = options.getPosition();
            this.title = options.getTitle();
            this.snippet = options.getSnippet();
            this.icon = options.getIcon() != null ? (Icon) ObjectWrapper.unwrap(options.getIcon().zza()) : null;
            this.zIndex = options.getZIndex();
            this.alpha = options.getAlpha();
            this.visible = options.isVisible();
            this.delegate = proxy(zzx.class, new BaseHandler() {
                @Override
                Object handle(Object proxy, String name, Object[] args) {
                    switch (name) {
                        case "zzd": return alpha;
                        case "zzf": return zIndex;
                        case "zzg": return System.identityHashCode(proxy);
                        case "zzh": return ObjectWrapper.wrap(tag);
                        case "zzi": return position;
                        case "zzj": return id;
                        case "zzk": return snippet;
                        case "zzl": return title;
                        case "zzn": DrawnMarker.this.map.remove(DrawnMarker.this); return null;
                        case "zzo": alpha = (Float) args[0]; return null;
                        case "zzs": icon = (Icon) ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                        case "zzu": position = (LatLng) args[0]; return null;
                        case "zzw": snippet = (String) args[0]; return null;
                        case "zzx": tag = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                        case "zzy": title = (String) args[0]; return null;
                        case "zzz": visible = (Boolean) args[0]; return null;
                        case "zzA": zIndex = (Float) args[0]; return null;
                        case "zzC": return proxy == args[0];
                        case "zzG": return visible;
                        // Any other Marker call is dropped, and its getter answers false, zero or
                        // null rather than a value the marker holds.
                        default: return NO_ANSWER;
                    }
                }
            });
        }

        /** Taps this marker on its map. */
        public boolean click() {
            return map.clickMarker(this);
        }
    }

    /**
     * A polygon on a stand-in map.
     */
    public static final class DrawnPolygon {
        final zzaa delegate;
        public List<LatLng> points;
        public List<List<LatLng>> holes;
        public int fillColor;
        public int strokeColor;
        public float strokeWidth;
        public float zIndex;
        public boolean clickable;
        public boolean visible;

        DrawnPolygon(StandInMap map, PolygonOptions options) {
            points = new ArrayList<>(options.getPoints());
            holes = new ArrayList<>(options.getHoles());
            fillColor = options.getFillColor();
            strokeColor = options.getStrokeColor();
            strokeWidth = options.getStrokeWidth();
            zIndex = options.getZIndex();
            clickable = options.isClickable();
            visible = options.isVisible();
            delegate = proxy(zzaa.class, new BaseHandler() {
                @Override
                @SuppressWarnings("unchecked")
                Object handle(Object proxy, String name, Object[] args) {
                    switch (name) {
                        case "zzd": return strokeWidth;
                        case "zze": return zIndex;
                        case "zzf": return fillColor;
                        case "zzg": return strokeColor;
                        case "zzi": return System.identityHashCode(proxy);
                        case "zzl": return holes;
                        case "zzm": return points;
                        case "zzo": map.remove(DrawnPolygon.this); return null;
                        case "zzp": clickable = (Boolean) args[0]; return null;
                        case "zzq": fillColor = (Integer) args[0]; return null;
                        case "zzs": holes = new ArrayList<>((List<List<LatLng>>) args[0]); return null;
                        case "zzt": points = new ArrayList<>((List<LatLng>) args[0]); return null;
                        case "zzu": strokeColor = (Integer) args[0]; return null;
                        case "zzx": strokeWidth = (Float) args[0]; return null;
                        case "zzz": visible = (Boolean) args[0]; return null;
                        case "zzA": zIndex = (Float) args[0]; return null;
                        case "zzB": return proxy == args[0];
                        case "zzC": return clickable;
                        case "zzE": return visible;
                        default: return NO_ANSWER;
                    }
                }
            });
        }
    }

    /**
     * A polyline on a stand-in map.
     */
    public static final class DrawnPolyline {
        final zzad delegate;
        public List<LatLng> points;
        public int color;
        public float width;
        public boolean visible;

        DrawnPolyline(StandInMap map, PolylineOptions options) {
            points = new ArrayList<>(options.getPoints());
            color = options.getColor();
            width = options.getWidth();
            visible = options.isVisible();
            delegate = proxy(zzad.class, new BaseHandler() {
                @Override
                @SuppressWarnings("unchecked")
                Object handle(Object proxy, String name, Object[] args) {
                    switch (name) {
                        case "zzd": return width;
                        case "zzf": return color;
                        case "zzh": return System.identityHashCode(proxy);
                        case "zzn": return points;
                        case "zzo": map.remove(DrawnPolyline.this); return null;
                        case "zzq": color = (Integer) args[0]; return null;
                        case "zzv": points = new ArrayList<>((List<LatLng>) args[0]); return null;
                        case "zzy": visible = (Boolean) args[0]; return null;
                        case "zzz": width = (Float) args[0]; return null;
                        case "zzB": return proxy == args[0];
                        case "zzE": return visible;
                        default: return NO_ANSWER;
                    }
                }
            });
        }
    }
}
