/*
 * Shows cars, cities, zones, routes and places on a map built from the wrapped objects that a
 * MapFactory creates, and forwards the activity lifecycle to the wrapped map view. The map arrives
 * asynchronously in onCreate; that callback binds the click and camera listeners, the cluster
 * manager and its renderer, and a set of Rx subscriptions. Public draw and config calls mostly
 * push values into BehaviorRelays, such as the filtered cars, drive zones, rent end zones, cities,
 * config and location. The subscriptions combine those values with the zoom level reported on
 * camera idle, then add or remove cluster items, markers and polygons. Most methods use the
 * lateinit map, so they can only run after the map callback. Every subscription is collected in
 * createDisposable, which onDestroy disposes.
 */
package online.lanvavex.app.widgets.map.googleMapbox

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.ui.IconGenerator
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DebugMessages
import online.lanvavex.app.DevConfig
import online.lanvavex.app.MarkerGenerator
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.Utils
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenterKt
import online.lanvavex.app.presentation.presenter.MapPresenterKt.City
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.utils.dpToPx
import online.lanvavex.app.utils.getCurrentValue
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterManagerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.IconWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapFactory
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonKey
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolygonWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.PolylineWrapper
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route

/**
 * onMapReadyCallback runs inside the map callback, after the listeners and cluster renderer are
 * bound and before the Rx subscriptions are made. setInitialPadding adds a fixed left and top map
 * padding as soon as the map arrives.
 */
class GoogleMapView(private val activity: Activity, container: ViewGroup, private val onMapReadyCallback: () -> Unit,
                    private val mapFactory: MapFactory,
                    private val setInitialPadding: Boolean): AbstractMapView(activity) {

    /**
     * Thrown nowhere; an instance is only handed to KotlinUtils.logException when a non-empty
     * preferred city id matches no city in the list.
     */
    private class CurrentCityException(message: String):Exception(message)

    /**
     * Created while the object is constructed, so the container holds the map view before
     * onCreate; every lifecycle override below forwards to this wrapper.
     */
    private val mapViewWrapper: MapViewWrapper = mapFactory.newMapViewWrapper(activity, container)

    /**
     * Assigned only in the getMapAsync callback. Reading it earlier throws
     * UninitializedPropertyAccessException, which setPadding catches and the other methods do not.
     */
    lateinit var map: MapWrapper
    private val placeMarkers = mutableListOf<MarkerWrapper>()
    /**
     * Starts with an empty list, so combinations that include this relay can emit before the first
     * drawDriveZones call.
     */
    private val driveZonesRelay = BehaviorRelay.createDefault(emptyList<Zone>())
    /**
     * Each pair is a rent end zone and its forbidden areas; those rings become holes in the zone's
     * polygon.
     */
    private val rentEndZonesRelay = BehaviorRelay.createDefault(emptyList<Pair<Zone, List<List<Coordinates>>>>())
    /**
     * Keyed by polygon key so the polygon click listener can find the zone behind a tapped
     * polygon; the drive zone subscription replaces the whole map on each new zone list.
     */
    private var driveZones = mapOf<PolygonKey, ZoneData>()
    private var rentEndZones = mapOf<PolygonKey, ZoneData>()
    private val mapViewBundleKey = "MapViewBundleKey"
    /**
     * Runtime.maxMemory is in bytes, so this is KiB; the cache limit is an eighth of it.
     * LruCache's sizeOf is not overridden, so the limit counts entries: with a 256 MiB heap,
     * maxMemory is 262144 and the cache holds up to 32768 icons.
     */
    private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    private val cacheSize = maxMemory / 8
    private var bitmapsDescription = LruCache<String, IconWrapper>(cacheSize)
    /**
     * Filled by drawFuelStationsMarkers, read by the marker click listener to find the tapped
     * station, and emptied by clearFuelStationMarkers.
     */
    private var fuelStations = mapOf<MarkerWrapper, FuelStationData>() //Map of fuel station markers on map
    /**
     * Kept here rather than set on the map. It serves car cluster item clicks, fuel station clicks
     * and the notice sent after fuel stations are drawn.
     */
    private var onCarClickListener: MarkerClickListener? = null

    /**
     * Флаг готовности карты
     */
    private var isMapReady = false

    /**
     * Маршрут по запросу (с&у маршрут from-to)
     */
    private var walkRoute: PolylineWrapper? = null
    /**
     * A label at the route's centre showing the walk time; drawWalkRoute replaces it together with
     * the polyline.
     */
    private var walkTimeMarker: MarkerWrapper? = null

    /**
     * Converts a named level into a camera zoom. CURRENT reads the live camera, so focusPoint with
     * CURRENT moves the map without changing the zoom; RADAR comes from the factory.
     */
    private fun getZoomAmount(zoom: ZoomLevel): Double {
        return when (zoom) {
            ZoomLevel.WORLD -> 1.0
            ZoomLevel.CONTINENT -> 5.0
            ZoomLevel.CITY -> 10.0
            ZoomLevel.RADAR -> mapFactory.radarZoom
            ZoomLevel.STREETS -> 15.0
            ZoomLevel.BUILDINGS -> 20.0
            ZoomLevel.CURRENT -> map.getCameraPosition().zoom
        }
    }

    /**
     * The getter copies target and zoom from the current camera position; the setter animates the
     * camera to the given point and zoom instead of jumping.
     */
    override var cameraInfo: CameraInfo
        get() = map.getCameraPosition().let {
            CameraInfo(it.target.latitude, it.target.longitude, it.zoom)
        }
        set(value) {
            map.animateCamera(
                mapFactory.newLatLngZoomUpdate(
                    mapFactory.newLatLng(
                        value.lat,
                        value.lng
                    ), value.zoom
                )
            )
        }


    // контрол плюс на карте
    override fun zoomIn() {
        DebugMessages.addLine("GoogleMapView.zoomIn")
        map.animateCamera(mapFactory.newZoomInUpdate())
    }

    // контрол минус на карте
    override fun zoomOut() {
        DebugMessages.addLine("GoogleMapView.zoomOut")
        map.animateCamera(mapFactory.newZoomOutUpdate())
    }

    /**
     * Fits all points into view with a padding of 12% of the map view width, because no dialog
     * height is passed.
     */
    override fun focusArea(coordinates: List<Coordinates>) {
        this.focusLatLngs(coordinates.map(::toLatLng))
    }

    /**
     * A one-shot trigger. The map callback takes only its first element, so later focusInitial
     * calls cause no new focusing, and the target is chosen there from cars, cities and location.
     */
    private val focusInitial = BehaviorRelay.create<Unit>()

    override fun focusInitial(coordinates: List<Coordinates>) {
        focusInitial.accept(Unit)
    }

    /**
     * Sets the bottom padding to the dialog height, then fits the route with 22% of the width as
     * padding.
     */
    override fun focusRoute(coordinates: List<Coordinates>, dialogHeight: Int) {
        var list = (coordinates.map(::toLatLng)).toMutableList()
        this.focusLatLngs(list,dialogHeight)
    }

    /**
     * Установка отступа снизу. Используется для отображения диалога
     */

    override fun setPadding(padding: Int) {

        // This can be called before the map callback has run; in that case the lateinit error is
        // printed and the padding is skipped. Left, top and right are passed as zero, which also
        // replaces the initial padding set in onCreate.
        try {
            map.setPadding(0, 0, 0, padding)
        }catch (e: UninitializedPropertyAccessException){
            e.printStackTrace()
        }

    }


    /**
     * Worked example with a 1080 px wide view: without a dialog the padding is 1080 × 0.12 =
     * 129.6, truncated to 129 px; with a dialog it is 1080 × 0.22 = 237.6, truncated to 237 px.
     */
    private fun focusLatLngs(coordinates: List<LatLngWrapper>, dialogHeight: Int? = null) {
        DebugMessages.addLine("GoogleMapView.focusLatLngs")
        val percent = if (dialogHeight != null) {
            0.22
        } else {
            0.12
        }
        // The bottom padding is set before the bounds update, so the fitted area ends above the
        // dialog.
        if (dialogHeight != null) setPadding(dialogHeight)
        focusLatLngsPadding(coordinates, (mapViewWrapper.getWidth().toDouble() * percent).toInt())
    }


    /**
     * Uses a fixed 10 px padding, so the radar circle's perimeter nearly fills the view.
     */
    override fun focusCircle(perimeter: List<Coordinates>) {
        focusLatLngsPadding(
            coordinates = toLatLngs(perimeter),
            padding = 10
        )
    }

    /**
     * Builds one bounds object over every point and animates the camera to it, keeping the given
     * padding in pixels from the view edges.
     */
    private fun focusLatLngsPadding(coordinates: List<LatLngWrapper>, padding: Int) {
        map.animateCamera(
            mapFactory.newLatLngBoundsUpdate(
                mapFactory.newLatLngBounds(coordinates),
                padding
            )
        )
    }

    private fun toLatLng(p: Coordinates): LatLngWrapper {
        return mapFactory.newLatLng(p.latitude, p.longitude)
    }

    private fun toLatLngs(p: List<Coordinates>) = p.map(::toLatLng)

    private fun getLatLng(car: CarData): LatLngWrapper {
        return mapFactory.newLatLng(car.getLat(), car.getLon())
    }

    /**
     * Animates to the point at the zoom that getZoomAmount gives for the requested level.
     */
    override fun focusPoint(coordinates: Coordinates, zoom: ZoomLevel) {
        val f = mapFactory.newLatLngZoomUpdate(toLatLng(coordinates), getZoomAmount(zoom))
        DebugMessages.addLine("GoogleMapView.focusPoint")
        map.animateCamera(f)
    }

    override fun setMyLocationEnabled() {
        map.enableMyLocation()
    }

    /**
     * Starts with an empty wrapper so combinations that include the location emit before the first
     * fix; getCurrentCity then falls back to the default city.
     */
    private val locationRelay = BehaviorRelay.createDefault(NullableWrapper<Location>())
    override fun setMyLocation(location: Location) {
        locationRelay.accept(NullableWrapper(location))
    }


    override fun setOnMapClickListener(listener: MapClickListener) {
        // Replaces any earlier map click listener and converts the tapped LatLng to Coordinates
        // before calling out.
        map.setOnMapClickListener {
            listener.onMapClick(it.toCoordinates())
        }
    }

    override fun setOnZoneClickListener(listener: ZoneClickListener) {
        // Rent end zones are checked before drive zones for the same key. Taps on polygons in
        // neither map, such as the radar circle or the inverted overlay, find nothing and do
        // nothing.
        map.setOnPolygonClickListener { p ->
            (rentEndZones[p] ?: driveZones[p])?.zone?.let {
                listener.onZoneClick(it)
            }
        }
    }

    override fun setOnCarMarkerClickListener(listener: MarkerClickListener) {
        // Only stored; the marker click listener installed in onCreate and the cluster item
        // listener read it when called.
        onCarClickListener = listener
    }

    override fun drawWalkRoute(walkRoute: Route) {
        // An empty route returns early and leaves any previous route and label on the map.
        if (walkRoute.routeCoordinates.isEmpty())
            return
        // Removes the previous polyline and label before drawing, so at most one walk route shows
        // at a time.
        if (this.walkRoute != null) this.walkRoute?.remove()
        if (walkTimeMarker != null) walkTimeMarker?.remove()
        val polylineOptions = mapFactory.newPolylineOptions(
            Utils.pixelsFromDp(activity, 3.0F).toFloat(),
            ContextCompat.getColor(activity, R.color.color_route),
            walkRoute.routeCoordinates.map { toLatLng(it) })

        this.walkRoute = map.addPolyline(polylineOptions)
        val markerCoordinates = toLatLng(walkRoute.getCenter())
        val iconGenerator = IconGenerator(activity)
        iconGenerator.setStyle(IconGenerator.STYLE_WHITE)
        // IconGenerator's white style renders the walk time, with a trailing space, into a bitmap
        // that becomes the label marker's icon.
        val bitmap = iconGenerator.makeIcon("${walkRoute.walkTime} ")
        val bitmapDescriptor = mapFactory.fromBitmap(bitmap)
        this.walkTimeMarker = map.addMarker(
            mapFactory.newMarkerOptions(
                bitmapDescriptor,
                markerCoordinates
            )
        )
    }

    override fun drawPlaceMarkers(places: List<Place>) {
        // Removes every earlier place marker first, so each call shows exactly the given places.
        placeMarkers.forEach { m -> m.remove() }
        placeMarkers.clear()
        places.forEach { place ->
            val resDescriptor = when (place.mType) {
                Place.PlaceType.Parking -> R.drawable.marker_parking
                Place.PlaceType.Refueling -> R.drawable.marker_refueling
                Place.PlaceType.Hotel -> R.drawable.marker_hotel
                Place.PlaceType.Attraction -> R.drawable.marker_sight
                // Location and Unknown share one drawable.
                Place.PlaceType.Location -> R.drawable.marker_place
                Place.PlaceType.Unknown -> R.drawable.marker_place
            }
            // Title and description come from the place. zIndex −1 draws these markers below fuel
            // stations (0) and cars (2).
            val options = mapFactory.newMarkerOptions(
                mapFactory.fromResource(resDescriptor),
                mapFactory.newLatLng(place.mLat, place.mLon),
                place.mName,
                place.mDescription,
                -1F
            )
            placeMarkers.add(map.addMarker(options))
        }
    }

    override fun drawDriveZones(zones: List<Zone>) {
        // Only emits to the relay. The polygons are drawn by subscriptions made in the map
        // callback, so zones sent before the map is ready are drawn once it is.
        driveZonesRelay.accept(zones)
    }

    override fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>) {
        rentEndZonesRelay.accept(zones)
    }

    /**
     * Animates to an absolute zoom; the camera target stays where it is.
     */
    override fun zoomCamera(zoom: ZoomLevel) {
        val d = getZoomAmount(zoom)
        val s = mapFactory.newZoomToUpdate(d)
        DebugMessages.addLine("GoogleMapView.zoomCamera")
        map.animateCamera(s)
    }

    override fun removeWalkRoute() {
        walkRoute?.remove()
        walkTimeMarker?.remove()
    }

    override fun drawCars(setCarData: SetCarData, currentCar: CarData?) {
        // SetCarData is destructured into all cars, allowed titles and the show flag. Only cars
        // whose title is in titles are kept, and the result is sent with the current car to the
        // relay that the cluster subscription reads.
        val (allCars, titles, showCars) = setCarData
        val cars = allCars.filter {
            titles.contains(it.getTitle())
        }
        filteredCars.accept(Triple(showCars, currentCar, cars))
    }

    override fun drawFuelStationsMarkers(fuelStations: List<FuelStationData>) {
        DebugMessages.addLine("GoogleMapView.drawFuelStationMarkers")
        // Zooms out to city level before adding the station markers.
        zoomCamera(ZoomLevel.CITY)
        // Every station gets a marker with the shared cached fuel icon and zIndex 0. The earlier
        // fuel markers are removed only by clearFuelStationMarkers.
        this.fuelStations = fuelStations
            .map { map.addMarker( mapFactory.newMarkerOptions(
                getMarkerBitmapDescriptorFuelStation(),
                mapFactory.newLatLng(it.lat, it.lon),
                zIndex = 0F
            )) to it }
            .toMap()
        // Tells the listener once the station markers are on the map.
        onCarClickListener?.onLoadingFuelStation()
    }

    override fun clearFuelStationMarkers() {
        // Removes each station marker from the map, then drops the lookup map so later taps no
        // longer match a station.
        fuelStations.keys.forEach {
            it.remove()
        }
        fuelStations = emptyMap()
    }

    /**
     * No default value, so the focus and cluster subscriptions wait for the first drawCars call.
     */
    private val filteredCars = BehaviorRelay.create<Triple<Boolean, CarData?, List<CarData>>>()


    private lateinit var carsClusterManager: ClusterManagerWrapper // служебный класс, позволяющий кластеризовать автомобили на карте


    /**
     * Holds every subscription made in the map callback; onDestroy disposes it.
     */
    private val createDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set false here and true only at the end of the map callback, so isMapReady reports false
        // until the listeners are bound.
        isMapReady = false
        // Map view state is restored from the nested bundle that onSaveInstanceState writes under
        // the same key.
        mapViewWrapper.onCreate(savedInstanceState?.getBundle(mapViewBundleKey))
        mapViewWrapper.getMapAsync { googleMap ->

            map = googleMap

            if (setInitialPadding)
                // Keeps 2 dp free on the left and 55 dp at the top.
                map.setPadding(dpToPx(activity, 2), dpToPx(activity, 55), 0, 0)

            // The cluster manager must exist before the listeners, the renderer and the car
            // subscription below use it.
            carsClusterManager = mapFactory.newClusterManager(activity, map)

            // Local holders that carry combined relay values into subscribers, which destructure
            // them.
            data class FocusData(val cars: List<CarData>,
                                 val cities: List<City>,
                                 val locationWrapper: NullableWrapper<Location>,
                                 val prefCity: String)

            data class SwitchCityData(val cities: List<City>,
                                      val locationWrapper: NullableWrapper<Location>,
                                      val prefCity: String,
                                      val configRepository: ConfigRepository)

            // Emits a city that the user switches to on the same backend; its id feeds
            // prefCityObservable.
            val cityRelay = BehaviorRelay.create<City>()

            // Starts with the stored preferred city id and then adds each city switched to, so the
            // combinations see the new choice without reading Preferences again.
            val prefCityObservable = Observable.just(Preferences.city).concatWith(cityRelay.map { it.id })

            // Zooms to one level above the city threshold. With a threshold of 8 the camera goes
            // to zoom 9, and after camera idle carsNotCities becomes true, so cars replace the
            // city markers.
            fun zoomTo(city: City) {
                DebugMessages.addLine("GoogleMapView.City.zoomTo")
                map.animateCamera(
                    mapFactory.newLatLngZoomUpdate(
                        mapFactory.newLatLng(city.latLng.latitude, city.latLng.longitude),
                        (zoomThreshold.getCurrentValue() + 1).toDouble()
                    )
                )
            }

            // Opens the city's own app through its deep link, otherwise switches the backend to the city
            fun switchCity(city: City, selectedCityRelay: BehaviorRelay<City>) {
                // The deep link gets "car" appended before parsing; a city without a deep link
                // gives a null uri and takes the in-app branch.
                val uri = city.deeplink?.let { Uri.parse(it + "car") }
                // Requires setConfig to have been called; otherwise the !! throws.
                val configRepository = configRepositoryRelay.value!!
                if (uri != null && uri.scheme != activity.getString(R.string.deep_link_scheme)) {
                    // If no installed activity can handle the deep link, the city's download URL
                    // is opened instead.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                        .takeIf { it.resolveActivity(activity.packageManager) != null }
                        ?: Intent(Intent.ACTION_VIEW, Uri.parse(city.download))
                    activity.startActivity(intent)
                } else {
                    Preferences.city = city.id
                    // Same backend: the preference is stored, the camera zooms to the city and the
                    // relay is told. Another backend: the URL and tech mode settings are written,
                    // the config component is destroyed, and LoadingActivity is started on a
                    // cleared task before this activity finishes.
                    if (configRepository.baseUrl == city.url) {
                        zoomTo(city)
                        selectedCityRelay.accept(city)
                    } else {
                        val injector = Injector.getInstance()
                        val userSettingsRepository = injector.provideApplicationComponent().userSettingsRepository
                        DevConfig.baseUrl = city.url
                        userSettingsRepository.setIsTechModeEnabled(true)
                        userSettingsRepository.setTechBaseUrl(DevConfig.baseUrl)
                        injector.destroyConfigComponent()
                        activity.startActivity(LoadingActivity.newIntent().apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        })
                        activity.finish()
                    }
                }
            }

            // Builds a Location only to measure distances to a city's coordinates.
            fun getLocation(city: City) = Location("").apply {
                latitude = city.lat
                longitude = city.lng
            }

            // Chooses the city in this order: the preferred id, if exactly one city has it; else
            // the city nearest the known location; else the city whose id is the default. Example:
            // with no stored preference and no location, the default city resource is used. An
            // empty city list throws in either fallback, and so does a default id that matches no
            // city.
            fun getCurrentCity(defaultCity: String,
                               cities: List<City>,
                               locationWrapper: NullableWrapper<Location>,
                               prefCity: String): City {
                val prefered = cities.singleOrNull { it.id == prefCity }
                if (prefered == null && prefCity.isNotEmpty()) {
                    KotlinUtils.logException(CurrentCityException("pref: " + prefCity + ", cities: "
                            + cities.joinToString(", ") { it.id }))
                }
                if (prefered != null) return prefered
                val location = locationWrapper.value
                return if (location != null) {
                    cities.minByOrNull { location.distanceTo(getLocation(it)) }!!
                } else {
                    cities.single { it.id == defaultCity }
                }
            }

            // A tap on a city marker switches the city and consumes the event, as does a tap on a
            // fuel station, which notifies the listener. Other markers also notify the car listener
            // and return false, so the map's default marker behaviour still runs. android-maps-utils 2 binds
            // the cluster manager's marker manager as the map's marker listener on the next turn of the main
            // loop, so this listener, which hands the markers on to it, is bound after that.
            Handler(Looper.getMainLooper()).post { map.setOnMarkerClickListener { click ->
                val currentCity = cityMarkers[click]

                if (currentCity != null) {
                    switchCity(currentCity, cityRelay)
                    return@setOnMarkerClickListener true
                }
                val fuelStation = fuelStations[click]
                if (fuelStation != null) {
                    onCarClickListener?.onMarkerFuelStationClick(fuelStation)
                    return@setOnMarkerClickListener true
                }
                carsClusterManager.onMarkerClick(click)
                false
            } }

            // Returning true consumes the item click after the listener gets the car data.
            carsClusterManager.setOnClusterItemClickListener {
                onCarClickListener?.onMarkerClick(it.getCarData())
                return@setOnClusterItemClickListener true
            }

            // Each camera stop publishes the zoom, which drives carsNotCities, driveNotSpeed and
            // driveNotParking as well as the zoom-dependent car icons; the cluster manager then
            // reclusters for the new view.
            map.setOnCameraIdleListener {
                zoomLevel.accept(map.getCameraPosition().zoom)
                carsClusterManager.onCameraIdle()
            }

            // The renderer receives the cluster style flags from resources, together with the same
            // map, cluster manager and factory.
            carsClusterManager.setRenderer(
                ClusterRendererWrapper(
                    activity.resources.getBoolean(R.bool.use_custom_cluster),
                    activity.resources.getBoolean(R.bool.is_cluster_icon),
                    useClusters,
                    activity.resources.getBoolean(R.bool.clustersUseAdvancedColor),
                    activity.resources.getBoolean(R.bool.clustersUseDrawable),
                    activity,
                    map,
                    carsClusterManager,
                    mapFactory
                )
            )
            // A cluster tap zooms in one step and consumes the event.
            carsClusterManager.setOnClusterClickListener {
                map.animateCamera(mapFactory.newZoomInUpdate())
                true
            }

            isMapReady = true
            onMapReadyCallback()
            val city = activity.getString(R.string.defaultCity)
            // Waits for the first focusInitial signal, then takes the first combination of cars,
            // cities, location and preferred city. It runs once, and only after both drawCars and
            // setConfig have emitted.
            focusInitial.firstElement()
                .flatMapSingleElement { Observables.combineLatest(
                    filteredCars,
                    citiesRelay,
                    locationRelay,
                    prefCityObservable) { (_, _, cars), cities, locationWrapper, prefCity ->
                    FocusData(cars, cities, locationWrapper, prefCity)
                }.firstOrError() }.subscribe{ (cars, cities, locationWrapper, prefCity) ->
                if (cities.isEmpty()) {
                    // Without cities, focus goes to the cars: a single car is shown at street
                    // zoom, and several are fitted into view.
                    if (cars.isNotEmpty()) {
                        if (cars.size == 1) {
                            val car = cars.single()
                            focusPoint(
                                Coordinates(car.getLat(), car.getLon()),
                                ZoomLevel.STREETS
                            )
                        } else {
                            // no focusing when the first car is at (-90, 0)
                            val cond = cars.first().getLat() == -90.0 && cars.first().getLon() == 0.0
                            if (!cond) {
                                focusLatLngs(cars.map(::getLatLng))
                            }
                        }
                    }
                } else {
                    // With cities, the camera goes to the city that getCurrentCity chooses.
                    zoomTo(getCurrentCity(city, cities, locationWrapper, prefCity))
                }
            }.addTo(createDisposable)


            // While carsNotCities is false the car list is replaced by an empty one, so no cars
            // are clustered while cities are shown. This waits for the first camera idle, because
            // zoomLevel has no default.
            Observables.combineLatest(
                carsNotCities,
                filteredCars
            ) { showCars, cars -> if (showCars) cars else Triple(cars.first, cars.second, listOf<CarData>()) }
                .subscribe { (_, selectedCar, cars) ->
                    carsClusterManager.clearItems()
                    // Every emission clears and rebuilds all cluster items. The car whose id
                    // matches the current car gets the highlighted icon, and cars use zIndex 2 so
                    // they sit above other markers.
                    carsClusterManager.addItems(cars.map { car ->
                        mapFactory.newCarClusterItemWrapper(
                            car,
                            mapFactory.newMarkerOptions(
                                getMarkerBitmapDescriptor(car, car.getId() == selectedCar?.getId()),
                                mapFactory.newLatLng(car.getLat(), car.getLon()),
                                title = car.getBrand() + " " + car.getModel(),
                                zIndex = 2F
                            )
                        )
                    })
                    carsClusterManager.cluster()
                }.addTo(createDisposable)


            // City markers are the reverse of the cars: they are hidden once carsNotCities is
            // true, and otherwise rebuilt from scratch on every change of cities, location or
            // preferred city.
            Observables.combineLatest(carsNotCities, citiesRelay,
                locationRelay, prefCityObservable) { hideCities: Boolean, cities, location, prefCity ->
                Triple(if (hideCities) listOf<City>() else cities, location, prefCity)
            }
                .subscribe { (cities, locationWrapper, prefCity) ->
                    cityMarkers.keys.forEach {
                        it.remove()
                    }

                    if (cities.isEmpty())
                        return@subscribe


                    // Only the current city gets the current-city style; debug cities keep the
                    // debug style even if current.
                    val curCity = getCurrentCity(city, cities, locationWrapper, prefCity)

                    // The three styled TextViews are shared, so each name is written into the view
                    // and drawn to a bitmap straight away, before the next city reuses the view.
                    cityMarkers = cities.associateBy({ map.addMarker(mapFactory.newMarkerOptions(
                        mapFactory.fromBitmap(
                            bitmapOf(
                                when {
                                    it.debug -> cityDebug
                                    it == curCity -> cityCurrent
                                    else -> cityOther
                                }.apply { text = it.name }
                            )
                        ),
                        mapFactory.newLatLng(it.latLng.latitude, it.latLng.longitude)
                    )) }, { it })

                }.addTo(createDisposable)


            // Runs once, on the first combination with a known location. It offers a switch to the
            // nearest city when that city is not the preferred one.
            Observables.combineLatest(citiesRelay, locationRelay, prefCityObservable, configRepositoryRelay) {
                cities, locationWrapper, prefCity, configRepository ->
                SwitchCityData(cities, locationWrapper, prefCity, configRepository)
            }
                .filter { (_, location) -> location.value != null }
                .firstOrError()
                .subscribe { (cities, locationWrapper, prefCity, configRepository) ->
                    if (cities.isEmpty())
                        return@subscribe

                    val currentCity = getCurrentCity(city, cities, locationWrapper, prefCity)

                    // getCurrentCity returns the preferred city whenever it exists, so this branch
                    // runs only when the preferred id matches no city, for example when none is
                    // stored. distanceTo is in metres, so a nearest city 3000 m away with radius
                    // 5000 qualifies.
                    if (
                        currentCity.id != prefCity &&
                        locationWrapper.value!!.distanceTo(getLocation(currentCity)) < currentCity.radius){
                        //if not current city
                        if (configRepository.baseUrl == currentCity.url){
                            // Same backend: the switch is silent. Another backend: a dialog asks
                            // first, and a yes leads to switchCity.
                            Preferences.city = currentCity.id
                            cityRelay.accept(currentCity)
                        } else{
                            DialogRegionSelection.getDialogAlertAndroid(currentCity.name,
                            activity.getString(R.string.yes),
                            activity.getString(R.string.no),object: DialogAndroidAlert.DelegateDialogAndroid{
                                    override fun onSuccess() {
                                        switchCity(currentCity, cityRelay)
                                    }

                                    override fun onCancel() {

                                    }

                                })
                        }
                    }

                }.addTo(createDisposable)

            // Speed labels are shown only for Eco and Normal zones, and only while driveNotSpeed
            // is true. Every emission removes the old labels first.
            Observables.combineLatest(driveNotSpeed, driveZonesRelay){ showCities: Boolean, s ->
                showCities to s.filter { it.speedMode == "Eco" || it.speedMode == "Normal" }
            }.subscribe { (showCities, s) ->
                speedMarkers.keys.forEach { it.remove() }
                if (!showCities)
                    return@subscribe
                // Each label sits at the centre of the zone's bounding box. The shared speedMode
                // view gets the translated text for the zone's mode before it is drawn to a
                // bitmap.
                speedMarkers = s.associateBy { z: Zone ->
                    val builder = LatLngBounds.Builder()
                    z.coordinates.map {
                        builder.include(LatLng(toLatLng(it).latitude, toLatLng(it).longitude))
                    }
                    val center = builder.build().center
                    val layout = speedMode.apply {
                        if (z.speedMode == "Normal")
                            text = TranslationTable.getString(R.string.speed_restriction_normal)
                        else if (z.speedMode == "Eco")
                            text = TranslationTable.getString(R.string.speed_restriction_eco)
                    }
                    map.addMarker( mapFactory.newMarkerOptions(
                        mapFactory.fromBitmap(
                                bitmapOf(
                                        layout
                                )
                        ),
                        mapFactory.newLatLng(center.latitude, center.longitude)
                    ))
                } }.addTo(createDisposable)


            // distinctUntilChanged skips a zone list equal to the previous one. A changed list
            // removes every old polygon before the new ones are added.
            driveZonesRelay
                    .distinctUntilChanged()
                    .subscribe { zones ->
                        driveZones.values.forEach { it.remove() }
                        // Default fill, stroke and width apply unless the speed mode is Eco or
                        // Normal, which have their own resources. The zone priority becomes the
                        // polygon zIndex.
                        driveZones = zones.map { zone ->
                            var color = ContextCompat.getColor(activity, R.color.drive_zone_fill)
                            var stroke = ContextCompat.getColor(activity, R.color.drive_zone_stroke)
                            var width = Utils.pixelsFromDp(activity, activity.resources.getInteger(R.dimen.driveZoneWidth).toFloat()).toFloat()
                            if (zone.speedMode == "Eco") {
                                color = ContextCompat.getColor(activity, R.color.drive_zone_fill_eco)
                                stroke = ContextCompat.getColor(activity, R.color.drive_zone_stroke_eco)
                                width = Utils.pixelsFromDp(activity, activity.resources.getInteger(R.dimen.driveZoneWidthEco).toFloat()).toFloat()
                            } else if (zone.speedMode == "Normal") {
                                color = ContextCompat.getColor(activity, R.color.drive_zone_fill_normal)
                                stroke = ContextCompat.getColor(activity, R.color.drive_zone_stroke_normal)
                                width = Utils.pixelsFromDp(activity, activity.resources.getInteger(R.dimen.driveZoneWidthNormal).toFloat()).toFloat()
                            }
                            val addPolygon = map.addPolygon(
                                    mapFactory.newPolygonOptions(
                                            color,
                                            zone.coordinates.map { toLatLng(it) },
                                            stroke,
                                            width,
                                            zone.priority.toFloat()
                                    )
                            )
                            addPolygon.key to ZoneData(addPolygon, zone)
                        }.toMap()
                    }.addTo(createDisposable)

            // Shows or hides the markers of already drawn rent end zones as driveNotParking
            // changes; nothing happens while there are no zones.
            Observables.combineLatest(rentEndZonesRelay, driveNotParking) { polygons, showMarkers ->
                polygons to showMarkers
            }.subscribe { (polygons, showMarkers) ->
                if (polygons.isEmpty()) return@subscribe
                rentEndZones.values.forEach { it.showMarker(showMarkers) }
            }.addTo(createDisposable)

            // Redraws every rent end zone on a changed list. Each new zone's marker visibility
            // starts from the current zoom compared with the parking threshold's current value.
            rentEndZonesRelay.distinctUntilChanged().subscribe { list ->
                rentEndZones.values.forEach(ZoneData::remove)
                val showMarker = map.getCameraPosition().zoom >= zoomParkingThreshold.getCurrentValue()
                // Fill and stroke follow the zone's bonus, and the forbidden areas are cut out as
                // holes.
                rentEndZones = list.map { (zone, myForbiddenZones) ->
                    val addPolygon = map.addPolygon(
                        mapFactory.newPolygonOptions(
                            fillColor(zone),
                            toLatLngs(zone.coordinates),
                            strokeColor(zone),
                            Utils.pixelsFromDp(activity, activity.resources.getInteger(R.dimen.rentEndZoneWidth).toFloat()).toFloat(),
                            zone.priority.toFloat(),
                            myForbiddenZones.map(::toLatLngs)
                        )
                    )
                    val zoneData = ZoneData(addPolygon, zone)
                    zoneData.showMarker(showMarker)
                    addPolygon.key to zoneData
                }.toMap()
            }.addTo(createDisposable)



            // With inverted colours, one polygon spans the globe with the drive zones as holes, so
            // everything outside the zones is tinted.
            if (activity.resources.getBoolean(R.bool.invertedMapColors)) {
                // The outer ring runs along latitudes ±89.99 and longitudes ±179.99, with
                // midpoints on each side, just inside the coordinate limits.
                val globe = listOf(
                        89.99 to -179.99,
                        89.99 to 0.0,
                        89.99 to 179.99,

                        0.0 to 179.99,
                        -89.99 to 179.99,

                        -89.99 to 0.0,
                        -89.99 to -179.99,

                        0.0 to -179.99
                )
                // Rebuilt whenever the drive zones change; the previous overlay is removed first.
                driveZonesRelay.distinctUntilChanged().subscribe{ driveZones ->
                    whitePolygon?.remove()
                    val (world, holes) = subtractHoles(
                            globe.map { p -> Coordinates(p.first, p.second) },
                            driveZones.map { zone -> zone.coordinates },
                            true
                    )!!
                    // Fill and stroke use the same colour with a zero stroke width.
                    whitePolygon = map.addPolygon(
                            mapFactory.newPolygonOptions(
                                    activity.resources.getColor(R.color.drive_zone_inverted_fill),
                                    toLatLngs(world),
                                    activity.resources.getColor(R.color.drive_zone_inverted_fill),
                                    0F,
                                    holes = holes.map(::toLatLngs)
                            )
                    )
                }.addTo(createDisposable)
            }
        }
    }

    private var whitePolygon: PolygonWrapper? = null

    override fun onSaveInstanceState(outState: Bundle) {
        // Reuses a nested bundle if one is already stored under the key, so onCreate can read the
        // map view state back from the same place.
        var mapViewBundle = outState.getBundle(mapViewBundleKey)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(mapViewBundleKey, mapViewBundle)
        }

        mapViewWrapper.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        mapViewWrapper.onResume()
    }

    override fun onStart() {
        mapViewWrapper.onStart()
    }


    override fun onStop() {
        mapViewWrapper.onStop()
    }



    override fun onPause() {
        mapViewWrapper.onPause()
    }

    /**
     * Car icons are cached by MarkerGenerator's signature, built from the car, the selected flag,
     * the user's first order for that car and the current zoom. A new bitmap is rendered only for
     * a signature not yet cached.
     */
    private fun getMarkerBitmapDescriptor(car: CarData, auto: Boolean): IconWrapper{
        val order = Injector.getInstance().provideSessionComponent().sessionRepository
                .userData?.orders?.filter { (it.car?.getId() == car.getId()) }?.firstOrNull()
        val signature = MarkerGenerator.getSignature(car, auto, order, zoomLevel.value)
        if (bitmapsDescription.get(signature) == null){
            bitmapsDescription.put(signature, mapFactory.fromBitmap(MarkerGenerator.getMarkerBitmap(activity, car, scale, auto, zoomLevel.value)))
        }
        return bitmapsDescription.get(signature)
    }

    override fun onDestroy() {
        // Subscriptions are disposed before the map view is destroyed, so no subscriber touches
        // the map afterwards.
        createDisposable.dispose()
        super.onDestroy()
        mapViewWrapper.onDestroy()
    }


    override fun onLowMemory() {
        mapViewWrapper.onLowMemory()
    }



    override fun isMapReady(): Boolean {
        return isMapReady
    }

    /**
     * The fuel icon is cached under a fixed key in the same LRU as the car icons, so it can be
     * evicted and rendered again.
     */
    private fun getMarkerBitmapDescriptorFuelStation(): IconWrapper{
        if (bitmapsDescription.get("fuel_station") == null){
            bitmapsDescription.put("fuel_station", mapFactory.fromBitmap(MarkerGenerator.getMarkerFuelStationBitmap(activity, activity.resources.getInteger(R.integer.const_scale_fuel_image))))
        }
        return bitmapsDescription.get("fuel_station")
    }

    /**
     * No default value: every combination that includes the zoom waits for the first camera idle.
     */
    private val zoomLevel = BehaviorRelay.create<Double>()
    private val citiesRelay = BehaviorRelay.create<List<City>>()
    private val configRepositoryRelay = BehaviorRelay.create<ConfigRepository>()
    /**
     * Each call replaces the cities, global settings and config, and the city, threshold and
     * switch subscriptions react to them.
     */
    override fun setConfig(cities: List<City>, global: Global, configRepository: ConfigRepository) {
        citiesRelay.accept(cities)
        globalRelay.accept(global)
        configRepositoryRelay.accept(configRepository)
    }

    private val globalRelay = BehaviorRelay.create<Global>()
    /**
     * Both thresholds are 8 until a Global arrives; after that they follow its
     * locationsZoomLevelOnMap.
     */
    private val zoomThreshold = globalRelay.map { it.locationsZoomLevelOnMap }.startWith(8)

    private val zoomParkingThreshold = globalRelay.map { it.locationsZoomLevelOnMap }.startWith(8)

    /**
     * True when there are no cities or the zoom is at or above the threshold. Example: threshold 8
     * and zoom 7.5 give false, so city markers show and the car clusters are emptied.
     */
    private val carsNotCities: Observable<Boolean> =
        Observables.combineLatest(citiesRelay, zoomThreshold, zoomLevel)
        { cities, threshold, zoomLevel ->
            cities.isEmpty() || zoomLevel >= threshold
        }

    /**
     * The threshold is 18 until a Global arrives, then locationsZoomLevelOnMap; the result is true
     * only with drive zones present.
     */
    private val driveNotSpeed: Observable<Boolean> =
        Observables.combineLatest(driveZonesRelay, this.globalRelay.map { it.locationsZoomLevelOnMap }.startWith(18), zoomLevel)
        { zones, threshold, zoomLevel ->
            zones.isNotEmpty() && zoomLevel >= threshold
        }

    /**
     * True when there are rent end zones and the zoom reaches the parking threshold; this drives
     * the visibility of the zone markers.
     */
    private val driveNotParking: Observable<Boolean> =
        Observables.combineLatest(rentEndZonesRelay, zoomParkingThreshold, zoomLevel)
        { zones, threshold, zoomLevel ->
            zones.isNotEmpty() && zoomLevel >= threshold
        }

    /**
     * Marker to zone or city, so the markers can be removed on the next redraw; cityMarkers is
     * also looked up in the marker click listener.
     */
    private var speedMarkers = mapOf<MarkerWrapper, Zone>()
    private var cityMarkers = mapOf<MarkerWrapper, MapPresenterKt.City>()

    /**
     * A positive bonus gets the bonus colours, a negative one the paid colours, and a zero bonus
     * or no bonus the default colours.
     */
    private fun strokeColor(zone: Zone) = when {
        zone.hasBonus && zone.bonusValue > 0 -> strokeBonus
        zone.hasBonus && zone.bonusValue < 0 -> strokePaid
        else -> strokeZone
    }

    private fun fillColor(zone: Zone) = when {
        zone.hasBonus && zone.bonusValue > 0 -> fillBonus
        zone.hasBonus && zone.bonusValue < 0 -> fillPaid
        else -> fillZone
    }


    /**
     * Lazy, so colours are resolved on first use through the activity's resources.
     */
    private val fillBonus by lazy {ContextCompat.getColor(activity, R.color.rent_end_bonus_fill)}
    private val fillZone by lazy {ContextCompat.getColor(activity, R.color.rent_end_zone_fill)}
    private val fillPaid by lazy {ContextCompat.getColor(activity, R.color.paid_rent_end_fill)}

    private val strokeBonus by lazy {ContextCompat.getColor(activity, R.color.rent_end_bonus_stroke)}
    private val strokeZone by lazy {ContextCompat.getColor(activity, R.color.rent_end_zone_stroke)}
    private val strokePaid by lazy {ContextCompat.getColor(activity, R.color.paid_rent_end_stroke)}
    /**
     * Each layout is inflated once and reused for every marker bitmap; callers overwrite the text
     * before each draw.
     */
    private val cityCurrent by lazy { getCity(R.layout.city_current) }
    private val cityDebug by lazy { getCity(R.layout.city_debug) }
    private val cityOther by lazy { getCity(R.layout.city_other) }
    private val speedMode by lazy { getCity(R.layout.speed_mode) }

    @SuppressLint("InflateParams")
    private fun getCity(layout: Int) = (activity.getLayoutInflater().inflate(layout, null) as TextView).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // Measures the view with unspecified size and draws it into a bitmap for a marker icon
    private fun bitmapOf(view: View): Bitmap {
        val spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // The bitmap matches the measured size; a view that measures zero wide or high makes
        // createBitmap throw.
        return Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also {
            view.draw(Canvas(it))
        }
    }

    /**
     * The current radar area: its polygon and centre marker, both replaced by the next drawCircle.
     */
    private var circle: Pair<PolygonWrapper, MarkerWrapper>? = null

    override fun drawCircle(center: Coordinates, perimeter: List<Coordinates>, zoneColor: Int, strokeColor: Int, strokeWidth: Float, isPrepayAvailable: Boolean) {
        // Removes the previous polygon and marker, so only one circle shows.
        if (this.circle != null) {
            circle!!.first.remove()
            circle!!.second.remove()
        }
        val polygon = map.addPolygon(
            mapFactory.newPolygonOptions(
                zoneColor,
                toLatLngs(perimeter),
                strokeColor,
                strokeWidth
            )
        )
        // The icon variant depends on whether prepay is available; the marker is anchored at its
        // centre, so the icon sits on the point.
        val centerIcon =
            mapFactory.fromResource(if (isPrepayAvailable) R.drawable.radar_location_google_pink else R.drawable.radar_location_google)
        val centerMarker = map.addMarker(
            mapFactory.newMarkerOptions(
                centerIcon,
                toLatLng(center),
                anchor = Pair(0.5F, 0.5F)
            )
        )
        this.circle = Pair(polygon, centerMarker)

    }

    override fun setGesturesEnabled(enabled: Boolean) {
        map.setAllGesturesEnabled(enabled)
    }
    override fun setMapMoveListener(listener: (Coordinates) -> Unit) {
        map.setMapMoveListener(listener)
    }

    // Zone marker bitmaps by url; an entry is dropped when its load fails
    private val zoneMarkers = LinkedHashMap<String, Single<Bitmap>>()
    private val zoneMarkerDimen by lazy { dpToPx(activity, 30) }
    /**
     * Zones with the same URL share one stored Single. The image loads only after a config is
     * available, from its base URL plus the given path, at 30 dp square.
     */
    private fun getZoneMarker(url: String): Single<Bitmap> {
        if (zoneMarkers.containsKey(url)) return zoneMarkers[url]!!
        val bitmapSingle = configRepositoryRelay.firstOrError().flatMap { config ->
            Single.create<Bitmap> {emitter ->
                Glide.with(activity)
                        .asBitmap()
                        .load(config.baseUrl + url)
            .into(object : CustomTarget<Bitmap>(zoneMarkerDimen, zoneMarkerDimen) {
                // Nothing to release, because the bitmap was already handed on in onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    emitter.onSuccess(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Dropping the entry makes the next getZoneMarker call for this URL start a
                    // new load.
                    zoneMarkers.remove(url)
                }
            })
            }
        }
        zoneMarkers[url] = bitmapSingle
        return bitmapSingle
    }

    /**
     * Pairs a drawn polygon with its zone and manages the zone's optional image marker. The
     * requested visibility is remembered, so a bitmap that arrives later is shown or hidden as
     * last asked.
     */
    inner class ZoneData(val polygonWrapper: PolygonWrapper, val zone: Zone) {
        private var marker: MarkerWrapper? = null

        private var markerOptions: MarkerOptionsWrapper? = null
        private var showMarker = true

        private var disposable: Disposable? = null

        init {
            // With an empty zoneMarkerUrl no load starts and the zone never gets a marker.
            zone.zoneMarkerUrl.takeIf { it.isNotEmpty() }?.let { url ->
                disposable = getZoneMarker(url)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onSuccess = { bitmap ->
                        val builder = LatLngBounds.Builder()
                        zone.coordinates.forEach {
                            builder.include(LatLng(it.latitude, it.longitude))
                        }
                        val center = builder.build().center
                        markerOptions = mapFactory.newMarkerOptions(
                            mapFactory.fromBitmap(bitmap),
                            mapFactory.newLatLng(center.latitude, center.longitude)
                        )
                        showMarker(showMarker)
                    })
            }
        }

        /**
         * Удаляет полигон, Disposable и маркер приложения
         */
        fun remove() {
            polygonWrapper.remove()
            // Disposing stops a pending load from adding a marker after the zone is gone.
            disposable?.dispose()
            marker?.remove()
            markerOptions = null
        }

        /**
         * Показывает или скрывает маркер зоны, если он уже загружен
         */
        fun showMarker(showMarker: Boolean) {
            this.showMarker = showMarker
            if (showMarker) {
                // A marker is added only once its options are loaded and only if none is on the
                // map yet; hiding removes it, so showing again adds a new one.
                if (marker == null && markerOptions != null) {

                    marker = map.addMarker(markerOptions!!)
                }
            } else {
                marker?.remove()
                marker = null
            }
        }
    }

}
