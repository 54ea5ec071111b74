/*
 * Base for the app's map widgets. The factory picks a concrete map by configured type. Car lists
 * and the selected car flow through two relays that are combined in the constructor, so a change
 * to either one redraws cars through drawCars. Shared geometry helpers turn a center and a radius
 * into a circle perimeter, which is cached for a later focusCircle call. They also cut forbidden
 * zones out of rent-end zones before the subclass draws them. onDestroy disposes the car-drawing
 * subscription.
 */
package online.lanvavex.app.widgets.map

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.jakewharton.rxrelay2.BehaviorRelay
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfMeta
import com.mapbox.turf.TurfTransformation
import com.seisw.util.geom.Poly
import com.seisw.util.geom.PolyDefault
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenterKt.City
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.widgets.map.googleMapbox.GoogleMapView
import online.lanvavex.app.widgets.map.googleMapbox.google.factory.GoogleMapFactory
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory.MapboxMapFactory
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import online.lanvavex.app.widgets.map.vtm.OpenScienceMapView

abstract class AbstractMapView(private val context: Context) {

    private val compositeDisposable = CompositeDisposable()

    companion object {
        // Both MAPBOX and GOOGLE build a GoogleMapView and differ only in the factory they pass.
        // OSM builds an OpenScienceMapView and does not receive useClusters. The when covers every
        // MapType, so a new enum value needs a branch here to compile.
        fun getFromMapType(
            activity: Activity,
            mapType: ConfigRepository.MapType,
            container: ViewGroup,
            useClusters: Boolean,
            callback: () -> Unit
        ): AbstractMapView =
            when (mapType) {
                ConfigRepository.MapType.MAPBOX -> GoogleMapView(activity, container, callback, MapboxMapFactory, useClusters)
                ConfigRepository.MapType.GOOGLE -> GoogleMapView(activity, container, callback, GoogleMapFactory, useClusters)
                ConfigRepository.MapType.OSM -> OpenScienceMapView(activity, container, callback)
            }
    }

    enum class ZoomLevel {
        WORLD,
        CONTINENT,
        CITY,
        RADAR,
        STREETS,
        BUILDINGS,
        CURRENT
    }

    interface MapClickListener {
        fun onMapClick(coordinates: Coordinates)
    }

    interface MarkerClickListener {
        fun onMarkerClick(car: CarData)
        fun onMarkerFuelStationClick(station: FuelStationData)
        fun onLoadingFuelStation()
    }

    interface ZoneClickListener {
        fun onZoneClick(zone: Zone)
    }

    /**
     * Starts empty, so combineLatest emits nothing until drawCarMarkers is first called. This
     * means drawCars never runs during construction.
     */
    private val carsRelay = BehaviorRelay.create<SetCarData>()
    /**
     * Starts with an empty wrapper, so the first car list is drawn with no car selected. The
     * wrapper is needed because RxJava 2 relays cannot carry null.
     */
    private val selectedCarRelay = BehaviorRelay.createDefault<NullableWrapper<CarData>>(NullableWrapper())

    /**
     * Indexes values() with an integer resource: 0 is IGNORE, 1 is COMBINED and 2 is SEPARATE. Any
     * other value throws at construction.
     */
    protected val markerBehavior =
        MarkerBehavior.values()[context.resources.getInteger(R.integer.markerBehavior)]

    var scale = 7.7f

    protected enum class MarkerBehavior {
        IGNORE, COMBINED, SEPARATE
    }

    init {
        // Emits the latest pair whenever either relay changes. A selection change alone therefore
        // redraws the whole last car set.
        Observables.combineLatest(carsRelay, selectedCarRelay)
            .subscribe { (setCarData, selectedCarWrapper) ->
                drawCars(setCarData, selectedCarWrapper.value)
            }
            .addTo(compositeDisposable)
    }

    fun drawCarMarkers(cars: List<CarData>, carsFilter: List<String>, isRentCar: Boolean) {
        // Replaces the previous set rather than adding to it, because the relay keeps only the
        // latest value.
        carsRelay.accept(SetCarData(cars, carsFilter, isRentCar))
    }

    protected abstract fun drawCars(setCarData: SetCarData, selectedCar: CarData?)

    abstract fun focusPoint(coordinates: Coordinates, level: ZoomLevel = ZoomLevel.CURRENT)

    abstract fun focusArea(coordinates: List<Coordinates>)

    abstract fun focusInitial(coordinates: List<Coordinates>)

    abstract fun focusRoute(coordinates: List<Coordinates>, dialogHeight: Int)

    protected abstract fun focusCircle(coordinates: List<Coordinates>)

    protected abstract fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>)

    abstract fun drawDriveZones(zones: List<Zone>)

    abstract fun setPadding(padding: Int)

    abstract fun isMapReady(): Boolean

    abstract fun setMapMoveListener(listener: (Coordinates) -> Unit)

    abstract fun setOnCarMarkerClickListener(listener: MarkerClickListener)

    abstract fun drawFuelStationsMarkers(markers: List<FuelStationData>)

    abstract fun drawPlaceMarkers(places: List<Place>)

    abstract fun clearFuelStationMarkers()

    abstract fun setGesturesEnabled(enabled: Boolean)

    abstract fun setOnZoneClickListener(zoneClickListener: ZoneClickListener)

    abstract fun onCreate(savedInstanceState: Bundle? = null)

    abstract fun onSaveInstanceState(outState: Bundle)

    abstract fun onStart()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStop()

    /**
     * After disposal, drawCarMarkers and setSelectedCar still accept values, but nothing is
     * redrawn.
     */
    open fun onDestroy() {
        compositeDisposable.dispose()
    }

    abstract fun setMyLocationEnabled()

    abstract fun onLowMemory()

    abstract var cameraInfo: CameraInfo

    abstract fun setConfig(cities: List<City>, global: Global, config: ConfigRepository)

    abstract fun zoomCamera(zoom: ZoomLevel)

    abstract fun setMyLocation(location: Location)

    abstract fun drawWalkRoute(route: Route)

    abstract fun removeWalkRoute()

    abstract fun setOnMapClickListener(mapClickListener: MapClickListener)

    abstract fun zoomIn()

    abstract fun zoomOut()

    /**
     * Passing null clears the selection and triggers a redraw with the current cars.
     */
    fun setSelectedCar(data: CarData?) {
        selectedCarRelay.accept(NullableWrapper(data))
    }

    protected val isMarkerRent by lazy {
        context.resources.getBoolean(R.bool.is_marker_rent)
    }

    // Clusters are disabled for technicians
    protected val useClusters =
        context.resources.getBoolean(R.bool.useClusters) &&
            Injector.getInstance().provideSessionComponent().sessionRepository.userData?.accessLevel?.lowercase()?.contains("technician") != true

    /**
     * Joins brand, model and partner name with no separator, then strips double quotes and spaces.
     * For example, "A B", "C\"D" and "E" give "ABCDE".
     */
    protected fun CarData.getTitle() = "${getBrand()}${getModel()}${getPartnerName()}"
        .replace("\"", "")
        .replace(" ", "")

    protected abstract fun drawCircle(
        center: Coordinates,
        perimeter: List<Coordinates>,
        strokeColor: Int,
        fillColor: Int,
        strokeWidth: Float,
        isFilled: Boolean
    )

    /**
     * Set only by the public drawCircle, so calling focusCircle before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var circlePerimeter: List<Coordinates>
    fun drawCircle(
        center: Coordinates,
        strokeColor: Int,
        radius: Double,
        fillColor: Int,
        strokeWidth: Float,
        isFilled: Boolean
    ) {
        // Turf approximates the circle as a polygon with its radius in meters. coordAll flattens
        // the ring, and each point is turned from Turf's longitude/latitude order back into
        // Coordinates(latitude, longitude).
        val perim =
            TurfMeta
                .coordAll(TurfTransformation.circle(Point.fromLngLat(center.longitude, center.latitude), radius, "meters"), false)
                .map { Coordinates(it.latitude(), it.longitude()) }

        circlePerimeter = perim

        drawCircle(center, perim, strokeColor, fillColor, strokeWidth, isFilled)
    }

    fun focusCircle() {
        focusCircle(circlePerimeter)
    }

    /**
     * Returns the outline with every hole that crosses its boundary carved away, plus the holes
     * still lying strictly inside it. Returns null when nothing of the outline remains.
     */
    protected fun subtractHoles(
        outline: List<Coordinates>,
        holes: List<List<Coordinates>>,
        debug: Boolean = false
    ): Pair<List<Coordinates>, List<List<Coordinates>>>? {
        if (debug) Log.e("asdf", "white a")
        var finalSolution: Poly = outline.toPoly()

        // Holes sharing no area with the outline are dropped. The result is mutable so the loops
        // below can remove entries.
        val holePolys = holes.map { it.toPoly() }.filterOutside(finalSolution)

        if (debug) Log.e("asdf", "white b")
        // First subtract small holes which lay totally inside of bigger ones
        while (true) {
            if (debug) Log.e("asdf", "white b holePolys: ${holePolys.size}, points: ${holePolys.sumOf { it.numPoints }}")

            // b.getOverlap(a) is INSIDE only when a lies strictly inside b. Comparing a with
            // itself gives EDGE, so a hole never removes itself. Each pass removes one nested hole
            // and rescans.
            val redundant = holePolys.find { a -> holePolys.any { b -> b.getOverlap(a) == OverlapType.INSIDE } }
            if (redundant != null) {
                holePolys.remove(redundant)
            } else {
                break
            }
        }

        if (debug) Log.e("asdf", "white c")
        // Then subtract bigger ones but at an EDGE
        var edgeSubtractable = holePolys.firstEdgeWith(finalSolution)
        // Each subtraction changes the outline, so the next EDGE hole is searched against the
        // updated shape. Holes strictly inside the outline classify as INSIDE and are kept as
        // holes, not subtracted.
        while (edgeSubtractable != null) {
            finalSolution = finalSolution.difference(edgeSubtractable)
            holePolys.remove(edgeSubtractable)

            edgeSubtractable = holePolys.firstEdgeWith(finalSolution)
        }

        if (debug) Log.e("asdf", "white d")
        // Now the area includes only holes which could not be subtracted
        val result =
            finalSolution
                .takeIf { !it.isEmpty }
                ?.let { solution -> solution.toCoordinates() to holePolys.filterOutside(solution).map { it.toCoordinates() } }

        if (debug) Log.e("asdf", "white e")
        return result
    }

    /**
     * Classifies the argument against the receiver. No shared area gives OUTSIDE. If cutting the
     * argument out of the receiver leaves an inner ring, the argument lies strictly inside and the
     * result is INSIDE. Every other case, including equal or enclosing shapes, is EDGE.
     */
    private fun Poly.getOverlap(outline: Poly): OverlapType =
        when {
            intersection(outline).isEmpty -> OverlapType.OUTSIDE
            difference(outline).numInnerPoly > 0 -> OverlapType.INSIDE
            else -> OverlapType.EDGE
        }

    /**
     * Stores latitude as x and longitude as y. toCoordinates reads them back in the same order.
     */
    private fun List<Coordinates>.toPoly(): PolyDefault = PolyDefault().apply { this@toPoly.forEach { add(it.latitude, it.longitude) } }

    private fun List<Poly>.filterOutside(
        finalSolution: Poly
    ) = filter { finalSolution.getOverlap(it) != OverlapType.OUTSIDE }.toMutableList()

    private fun MutableList<Poly>.firstEdgeWith(solution: Poly) =
        firstOrNull { solution.getOverlap(it) == OverlapType.EDGE }

    private fun Poly.toCoordinates() = (0 until numPoints).map { Coordinates(getX(it), getY(it)) }

    /**
     * Zones fully covered by forbidden zones drop out through mapNotNull. Each kept zone is copied
     * with its carved outline and paired with its interior holes for the subclass to draw.
     */
    fun drawRentEndZones(rentEndZones: List<Zone>, forbiddenZones: List<Zone>) {
        drawRentEndZones(
            rentEndZones.mapNotNull { zone ->
                subtractHoles(
                    zone.coordinates,
                    forbiddenZones.map { it.coordinates }
                )
                    ?.let { it -> zone.copy(coordinates = it.first) to it.second }
            }
        )
    }

    /**
     * Bundles the arguments of drawCarMarkers into the single value carried by carsRelay.
     */
    data class SetCarData(
        val cars: List<CarData>,
        val carsFilter: List<String>,
        val isRentCar: Boolean
    )

    private enum class OverlapType { INSIDE, EDGE, OUTSIDE }
}
