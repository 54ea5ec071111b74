/*
 * Shows an interactive map built from OSciMap4 vector tiles, with a small disk tile cache, and
 * draws the app's zones, user location, walk route, city labels, cars, fuel stations, places and
 * one circle on layers stacked above the base map. onCreate must run before any draw, zoom or
 * focus call, because it fills the lateinit layer fields, adds the layers in a fixed order and
 * only then calls onMapReadyCallback. Most draw methods replace what a layer shows rather than
 * adding to it: markers go through drawMarkers, and zone polygons go through replaceLayer, which
 * uses drivePolygons and rentEndPolygons to track what is on screen. Taps reach the registered
 * listeners through MapEventsReceiver, the zone layers' gesture listeners and the car and
 * fuel-station layer listeners. Location fixes arrive between onResume and onPause, and a map
 * update listener switches between city labels and cars by zoom level.
 */
package online.lanvavex.app.widgets.map.vtm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.maps.android.ui.IconGenerator

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Place
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.MarkerGenerator
import online.lanvavex.app.R
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.presenter.MapPresenterKt.City
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.model.CameraInfo
import online.lanvavex.app.widgets.map.model.Route
import online.lanvavex.app.widgets.map.vtm.marker.ClusterMarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.ItemizedLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem
import online.lanvavex.app.widgets.map.vtm.marker.MarkerLayer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerRenderer
import online.lanvavex.app.widgets.map.vtm.marker.MarkerRendererFactory
import online.lanvavex.app.widgets.map.vtm.marker.MarkerSymbol

import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.LinearRing
import org.locationtech.jts.geom.Polygon
import org.oscim.android.MapView
import org.oscim.android.cache.TileCache
import org.oscim.android.canvas.AndroidGraphics
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.layers.GroupLayer
import org.oscim.layers.Layer
import org.oscim.layers.LocationLayer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.tile.buildings.BuildingLayer
import org.oscim.layers.tile.vector.VectorTileLayer
import org.oscim.layers.tile.vector.labeling.LabelLayer
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.PolygonDrawable
import org.oscim.layers.vector.geometries.Style
import org.oscim.map.Map
import org.oscim.theme.VtmThemes
import org.oscim.tiling.source.OkHttpEngine
import org.oscim.tiling.source.oscimap4.OSciMap4TileSource

/**
 * The MapView is attached to the container as soon as the object is built, but it has no base map
 * or layers until onCreate runs.
 */
class OpenScienceMapView(
    context: Context,
    container: ViewGroup,
    private val onMapReadyCallback: () -> Unit,
) : AbstractMapView(context) {
    private lateinit var mTileSource: OSciMap4TileSource
    /**
     * The base tile layer set in onCreate; the building and label layers read their data from it.
     */
    private lateinit var mBaseLayer: VectorTileLayer

    /**
     * Created in onCreate as a ClusterItemizedLayer; showCitiesOrCars enables either this layer or
     * cityMarkerLayer, never both at once.
     */
    private lateinit var carMarkerLayer: ItemizedLayer<CarMarkerItem>
    private lateinit var fuelStationMarkerLayer: ItemizedLayer<MarkerItem>
    private lateinit var walkRoutePathLayer: PathLayer
    private lateinit var walkTimeLabelLayer: ItemizedLayer<MarkerItem>
    private lateinit var placeMarkerLayer: ItemizedLayer<MarkerItem>
    private lateinit var cityMarkerLayer: ItemizedLayer<MarkerItem>
    /**
     * Zoom threshold for showing cars instead of city labels. Cars show when zoomLevel >= this
     * value, so the default of 0 shows cars at every zoom level.
     */
    private var citiesZoomLevel = 0

    private lateinit var zoneDriveLayer: ZoneVectorLayer
    private lateinit var zoneRentEndLayer: ZoneVectorLayer

    /**
     * Holds the drawables currently on zoneDriveLayer, so that replaceLayer can remove exactly
     * those before it adds new ones. It must stay in step with that layer.
     */
    private val drivePolygons = mutableListOf<PolygonDrawable>()
    private val rentEndPolygons = mutableListOf<PolygonDrawable>()

    private lateinit var circleLayer: VectorLayer
    /**
     * The polygon currently on circleLayer; drawCircle removes it before it adds the next one.
     */
    private var circle: PolygonDrawable? = null

    /**
     * Built on the first drawCircle call and reused after that, so the isClient choice made by
     * that first call fixes its icon.
     */
    private var locationCircle: LocationCircle? = null

    companion object{
        private const val ANIMATION_DURATION = 400L
    }

    /**
     * Map-move callback; the touch listener installed by setGesturesEnabled calls it with the
     * current map centre.
     */
    private var listener: ((Coordinates) -> Unit)? = null

    private var onMapClickListener: MapClickListener? = null
    private var onZoneClickListener: ZoneClickListener? = null
    private var onMarkerClickListener: MarkerClickListener? = null

    private val context = context
    private val mapView = MapView(context)

    init {
        // Property initializers and init blocks run in declaration order, so mapView already
        // exists here, and map, declared below, reads it afterwards.
        container.addView(mapView)
    }

    private val map = mapView.map()
    private lateinit var locationLayer: LocationLayer
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Each fix moves the location layer's dot and accuracy radius, then asks the map to update.
     * The listener is registered only through enableAvailableProviders.
     */
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationLayer.setPosition(location.latitude, location.longitude, location.accuracy)
            map.updateMap(false)
        }

        override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {}

        override fun onProviderEnabled(s: String) {}

        override fun onProviderDisabled(s: String) {}
    }

    /**
     * Built lazily on first use and shared by every non-bonus rent-end polygon; it needs colours
     * from the context.
     */
    private val rentEndZoneStyle by lazy {
        Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.rent_end_zone_stroke))
            .fillColor(ContextCompat.getColor(context, R.color.rent_end_zone_fill))
            .strokeWidth(4f)
            .fillAlpha(1f)
            .build()
    }

    private val bonusRentEndZoneStyle by lazy {
        Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.rent_end_bonus_stroke))
            .fillColor(ContextCompat.getColor(context, R.color.rent_end_bonus_fill))
            .strokeWidth(4f)
            .fillAlpha(1f)
            .build()
    }

    /**
     * Converts points to a JTS ring, with x as longitude and y as latitude. JTS rejects a ring
     * that is not closed or has from 1 to 3 points.
     */
    private fun toLinearRing(list: List<Coordinates>, factory: GeometryFactory): LinearRing {
        val coordinateSequenceFactory = factory.coordinateSequenceFactory
        val coordinateSequence =
            coordinateSequenceFactory.create(
                list.map { coordinate ->
                    Coordinate(
                        coordinate.longitude,
                        coordinate.latitude
                    )
                }.toTypedArray()
            )
        return LinearRing(coordinateSequence, factory)
    }

    override fun drawRentEndZones(zones: List<Pair<Zone, List<List<Coordinates>>>>) {
        // Removes the rent-end polygons drawn last time before the new ones are built.
        rentEndPolygons.forEach(zoneRentEndLayer::remove)
        val resultZones = mutableListOf<Pair<Zone, PolygonDrawable>>()
        zones
            .filter { it.first.coordinates.size >= 4 }
            .forEach { (zone, holes) ->
                val factory = GeometryFactory()

                val coordinateSequenceFactory = factory.coordinateSequenceFactory
                val coordinateSequence = coordinateSequenceFactory.create(zone.coordinates.map { coordinate->
                    Coordinate(coordinate.longitude, coordinate.latitude)
                }.toTypedArray())

                // The zone's outline becomes the polygon's shell; each inner list in the pair
                // becomes a hole cut out of it.
                val shell = LinearRing(coordinateSequence, factory)

                val lrHoles = holes.map {
                    toLinearRing(it, factory)
                }.toTypedArray()

                val polygon = Polygon(shell, lrHoles, factory)

                // Bonus zones get their own colours; both styles are shared across polygons rather
                // than built for each zone.
                val sharedStyle = if (zone.hasBonus) bonusRentEndZoneStyle else rentEndZoneStyle

                resultZones.add(zone to PolygonDrawable(polygon, sharedStyle))
            }
        replaceLayer(rentEndPolygons, zoneRentEndLayer, resultZones)
    }

    /**
     * Maps each ZoomLevel to a VTM integer zoom level. CURRENT keeps the present level, so
     * focusPoint with CURRENT only pans.
     */
    private fun getZoomAmount(zoomLevel: ZoomLevel) = when (zoomLevel) {
        ZoomLevel.WORLD -> 5
        ZoomLevel.CONTINENT -> 8
        ZoomLevel.CITY -> 12
        ZoomLevel.RADAR -> 13
        ZoomLevel.STREETS -> 15
        ZoomLevel.BUILDINGS -> 17
        ZoomLevel.CURRENT -> map.mapPosition.zoomLevel
    }

    /**
     * The zoom field carries VTM's scale in both directions. The getter reports scale, not zoom
     * level, and the setter passes it to the scale argument of MapPosition, so a value read here
     * restores the same view. In VTM scale is 2 to the power of the zoom level, so zoom level 12
     * reads as 4096.
     */
    override var cameraInfo: CameraInfo
        get() {
            val mapPosition = map.mapPosition
            return CameraInfo(
                mapPosition.latitude,
                mapPosition.longitude,
                mapPosition.scale
            )
        }
        set(value) {
            map.setMapPosition(MapPosition(value.lat, value.lng, value.zoom))
        }

    private fun zoom(zoomLevel: Int) {
        // Animates from the current position with only the zoom level replaced, over
        // ANIMATION_DURATION milliseconds.
        map.animator().animateTo(ANIMATION_DURATION, map.mapPosition.setZoomLevel(zoomLevel))
    }

    private fun zoomDiff(zoomDiff: Int) {
        // Relative zoom; for example, at level 12 a step of 2 targets level 14.
        zoom(map.mapPosition.zoomLevel + zoomDiff)
    }


    /**
     * Zoom buttons step two levels at a time, in or out.
     */
    override fun zoomIn() = zoomDiff(2)

    override fun zoomOut() = zoomDiff(-2)


    private fun Coordinates.toGeoPoint() = GeoPoint(this.latitude, this.longitude)

    private fun List<Coordinates>.toGeoPoints() = this.map { it.toGeoPoint() }

    override fun focusArea(coordinates: List<Coordinates>) = focusGeoPoints(coordinates.toGeoPoints(), 1.2f)

    override fun focusCircle(perimeter: List<Coordinates>) = focusGeoPoints(perimeter.toGeoPoints(), 1f)

    /**
     * The box covers all given points; focusArea adds a 1.2 margin, while focusCircle passes 1 so
     * the circle fills the view. An empty list leaves BoundingBox with no points to span.
     */
    private fun focusGeoPoints(points: List<GeoPoint>, margin: Float) {
        map.animator().animateTo(ANIMATION_DURATION, BoundingBox(points).extendMargin(margin))
    }

    /**
     * Both delegate to focusArea; focusRoute ignores its duration and always animates for
     * ANIMATION_DURATION.
     */
    override fun focusInitial(coordinates: List<Coordinates>) = focusArea(coordinates)

    override fun focusRoute(coordinates: List<Coordinates>, duration: Int) = focusArea(coordinates)

    override fun focusPoint(coordinates: Coordinates, zoomLevel: ZoomLevel) {
        // Starts from a copy of the current position, so bearing and tilt stay as they are and
        // only the centre and zoom change.
        val mapPosition = MapPosition()
        map.getMapPosition(mapPosition)

        mapPosition.setPosition(
            coordinates.latitude,
            coordinates.longitude
        )

        mapPosition.setZoomLevel(getZoomAmount(zoomLevel))

        map.animator().animateTo(ANIMATION_DURATION, mapPosition)
    }

    /**
     * Example: with a padding of 200 on a view 1000 px high, the centre offset is -0.2. Before
     * layout the height is 0, so the shift is skipped rather than dividing by zero.
     */
    override fun setPadding(padding: Int) {
        // VTM has no padding: the map's centre moves up by half the bottom padding instead.
        // A negative offset moves it up; VTM recomputes its view when the position is set.
        if (mapView.height > 0) map.viewport().setMapViewCenterY(-padding.toFloat() / mapView.height)
        map.mapPosition = map.mapPosition
    }

    override fun setMyLocationEnabled() {
        // Only shows the layer; its position comes from locationListener, which runs while
        // providers are registered.
        locationLayer.isEnabled = true
    }

    override fun setMyLocation(location: Location) {

    }

    override fun isMapReady(): Boolean = true

    override fun onLowMemory() {

    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun setOnMapClickListener(listener: MapClickListener) {
        onMapClickListener = listener
    }

    override fun setOnZoneClickListener(listener: ZoneClickListener) {
        onZoneClickListener = listener
    }

    override fun setOnCarMarkerClickListener(listener: MarkerClickListener) {
        onMarkerClickListener = listener
    }


    override fun setConfig(cities: List<City>, global: Global, configRepository: ConfigRepository) {
        // As on the Google map: the city labels below the config's zoom level, the cars from it on.
        val iconGenerator = IconGenerator(context)
        // Each city gets a text icon of its name; drawMarkers gives every item its own symbol, so
        // the layer's default symbol is not used for these labels.
        drawMarkers(cityMarkerLayer, cities.map { MarkerItem(it.name, "", GeoPoint(it.lat, it.lng)) to iconGenerator.makeIcon(it.name) })
        // With no cities the threshold drops to 0, so cars show at every zoom. Example: with
        // locationsZoomLevelOnMap 10, zoom 9 shows city labels and zoom 10 shows cars.
        citiesZoomLevel = if (cities.isEmpty()) 0 else global.locationsZoomLevelOnMap
        showCitiesOrCars(map.mapPosition)
    }

    /**
     * Called on every map update and after setConfig; it makes the two layers mutually exclusive.
     */
    private fun showCitiesOrCars(position: MapPosition) {
        carMarkerLayer.isEnabled = position.zoomLevel >= citiesZoomLevel
        cityMarkerLayer.isEnabled = !carMarkerLayer.isEnabled
    }

    override fun drawWalkRoute(walkRoute: Route) {
        // An empty route returns early and leaves any previous path and label on the map.
        if (walkRoute.routeCoordinates.isEmpty())
            return

        walkRoutePathLayer.setPoints(walkRoute.routeCoordinates.toGeoPoints())

        val iconGenerator = IconGenerator(context)
        iconGenerator.setStyle(2)

        // The label bitmap shows the walk time text; it is placed at the route's centre with its
        // bottom edge centred on that point.
        val bitmapGenerator = iconGenerator.makeIcon(walkRoute.walkTime)

        val markerSymbol = MarkerSymbol(
            AndroidGraphics.drawableToBitmap(BitmapDrawable(context.resources, bitmapGenerator)),
            MarkerSymbol.HotspotPlace.BOTTOM_CENTER
        )

        val walkTimeMarker = MarkerItem(
            walkRoute.walkTime,
            "Walk time",
            walkRoute.getCenter().toGeoPoint()
        )

        walkTimeMarker.marker = markerSymbol

        // Labels are added, not replaced, so earlier ones stay until removeWalkRoute clears this
        // layer.
        walkTimeLabelLayer.addItem(walkTimeMarker)
    }

    /**
     * Uses VTM's own ItemizedLayer rather than the app's marker classes. The layer is added to the
     * map when the object is created, so it sits above every layer added in onCreate.
     */
    inner class LocationCircle(isClient: Boolean) {
        private val layer = org.oscim.layers.marker.ItemizedLayer(
            map, org.oscim.layers.marker.MarkerSymbol(
                AndroidGraphics.drawableToBitmap(
                    context.resources, if (isClient) R.drawable.radar_location_pink else R.drawable.radar_location
                ), org.oscim.layers.marker.MarkerSymbol.HotspotPlace.CENTER
            )
        )

        init {
            map.layers().add(layer)
        }

        private var marker: MarkerInterface? = null

        /**
         * Replaces the single marker. getMarker returns null, so the layer draws its default icon,
         * the radar image chosen by isClient.
         */
        fun draw(center: Coordinates) {
            marker?.let { layer.removeItem(it) }
            marker = object : MarkerInterface {
                override fun getPoint() = center.toGeoPoint()

                override fun getMarker() = null
            }
            layer.addItem(marker)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mTileSource = OSciMap4TileSource.builder().httpFactory(OkHttpEngine.OkHttpFactory()).build()
        // The tile cache is stored in "tile.db" and limited to 1024 * 1024 bytes, that is 1 MiB.
        val tileCache = TileCache(context, null, "tile.db")
        tileCache.setCacheSize(1024 * 1024.toLong())
        mTileSource.setCache(tileCache)
        mBaseLayer = map.setBaseMap(mTileSource)
        // Layers draw in the order they are added: buildings and labels, tap receiver, zones,
        // location, walk route, labels, cities, cars, fuel stations, places, circle last.
        val layers = map.layers()
        // Buildings and labels are grouped so they stay together directly above the base map.
        val groupLayer = GroupLayer(map)
        val layerGroup = groupLayer.layers
        layerGroup.add(BuildingLayer(map, mBaseLayer))
        layerGroup.add(LabelLayer(map, mBaseLayer))
        layers.add(groupLayer)
        map.setTheme(VtmThemes.OSMARENDER)
        // Receives plain map taps and turns them into coordinates for onMapClickListener.
        val mapEventsReceiver = MapEventsReceiver(map)
        map.layers().add(mapEventsReceiver)

        //create zone draw layer
        zoneDriveLayer = ZoneVectorLayer(map)
        // Both zone layers send taps to the same zone listener and consume them. Long presses
        // return false, so those are left for other handlers.
        zoneDriveLayer.onGestureListener = (object : ZoneVectorLayer.OnGestureListener {
            override fun onItemSingleTapUp(item: Zone): Boolean {
                onZoneClickListener?.onZoneClick(item)
                return true
            }

            override fun onItemLongPress(item: Zone): Boolean = false
        })
        map.layers().add(zoneDriveLayer)

        //create zone draw layer
        zoneRentEndLayer = ZoneVectorLayer(map)
        zoneRentEndLayer.onGestureListener = (object : ZoneVectorLayer.OnGestureListener {
            override fun onItemSingleTapUp(item: Zone): Boolean {
                onZoneClickListener?.onZoneClick(item)
                return true
            }

            override fun onItemLongPress(item: Zone): Boolean = false
        })
        map.layers().add(zoneRentEndLayer)

        locationLayer = LocationLayer(map)
        locationLayer.locationRenderer.setShader("location_1_reverse")
        // Stays hidden until setMyLocationEnabled is called.
        locationLayer.isEnabled = false
        map.layers().add(locationLayer)

        walkRoutePathLayer = PathLayer(map,
            ContextCompat.getColor(context, R.color.colorPrimary),
            4f
        )

        map.layers().add(walkRoutePathLayer)

        val walkTimeIconGenerator = IconGenerator(context)
        // The "--:--" icon is only the layer's default symbol; drawWalkRoute gives each label its
        // own bitmap.
        val walkTimeIconBitmap = walkTimeIconGenerator.makeIcon("--:--")

        val walkTimeMarkerSymbol = MarkerSymbol(
            AndroidGraphics.drawableToBitmap(BitmapDrawable(context.resources, walkTimeIconBitmap)),
            MarkerSymbol.HotspotPlace.BOTTOM_CENTER
        )

        walkTimeLabelLayer = ItemizedLayer(map, walkTimeMarkerSymbol)

        map.layers().add(walkTimeLabelLayer)

        // Shares the walk-time default symbol; drawMarkers replaces it for every city item.
        cityMarkerLayer = ItemizedLayer(map, walkTimeMarkerSymbol)
        map.layers().add(cityMarkerLayer)
        // Re-checks the city/car switch on each map update, including during zoom animations.
        map.events.bind(Map.UpdateListener { _, position -> showCitiesOrCars(position) })

        val markerDefaultSymbol =
            MarkerSymbol(
                AndroidGraphics.drawableToBitmap(ContextCompat.getDrawable(context,
                    R.drawable.marker_normal)),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER
            )

        // The cluster layer calls this factory to get its renderer; createMarkerRenderer chooses
        // clustered or plain drawing depending on useClusters.
        val carMarkerRendererFactory = MarkerRendererFactory { markerItemizedLayer ->
            createMarkerRenderer(markerDefaultSymbol, markerItemizedLayer)
        }

        carMarkerLayer = ClusterItemizedLayer(
            map,
            mutableListOf(),
            carMarkerRendererFactory,
            object : ClusterItemizedLayer.OnClusterItemGestureListener<CarMarkerItem> {
                // A cluster tap centres on the tapped item's car and zooms three levels in over
                // 550 ms, for example from level 11 to level 14, so the cluster can split apart.
                override fun onClusterSingleTap(count: Int, item: CarMarkerItem): Boolean {
                    val mapPosition = MapPosition()
                    map.getMapPosition(mapPosition)

                    mapPosition.setPosition(
                        item.carData.getLat(),
                        item.carData.getLon()
                    )

                    mapPosition.setZoomLevel(map.mapPosition.zoomLevel + 3)

                    map.animator().animateTo(550, mapPosition)

                    return true
                }

                // A tap on a single car passes its data to the marker listener and consumes the
                // tap.
                override fun onItemSingleTapUp(index: Int, item: CarMarkerItem): Boolean {
                    onMarkerClickListener?.onMarkerClick(item.carData)
                    return true
                }

                override fun onClusterLongPress(count: Int, item: CarMarkerItem): Boolean = false
                override fun onItemLongPress(index: Int, item: CarMarkerItem): Boolean = false
            }
        )

        map.layers().add(carMarkerLayer)

        val markerFuelStationSymbol =
            MarkerSymbol(
                AndroidGraphics.drawableToBitmap(
                    BitmapDrawable(context.resources,
                        MarkerGenerator.getMarkerFuelStationBitmap(
                            context,
                            context.resources.getInteger(R.integer.const_scale_fuel_image)
                        )
                    )
                ),
                MarkerSymbol.HotspotPlace.BOTTOM_CENTER
            )

        fuelStationMarkerLayer = ItemizedLayer(
            map,
            mutableListOf(),
            markerFuelStationSymbol,
            object : ItemizedLayer.OnItemGestureListener<MarkerItem> {
                // Only fuel-station items react. The move starts from a fresh MapPosition rather
                // than a copy of the current one, and zoom 15 matches STREETS. The tap is consumed
                // for every item type.
                override fun onItemSingleTapUp(index: Int, item: MarkerItem): Boolean {
                    if (item is FuelStationMarkerItem) {
                        val mapPosition = MapPosition()

                        mapPosition.setPosition(
                            item.fuelStationData.lat,
                            item.fuelStationData.lon
                        )

                        mapPosition.setZoomLevel(15)

                        map.animator().animateTo(550, mapPosition)

                        onMarkerClickListener?.onMarkerFuelStationClick(item.fuelStationData)
                    }

                    return true
                }

                override fun onItemLongPress(index: Int, item: MarkerItem): Boolean = false
            }
        )

        map.layers().add(fuelStationMarkerLayer)

        // Place markers fall back to the car pin symbol, but drawPlaceMarkers sets a type-specific
        // bitmap on each item.
        placeMarkerLayer = ItemizedLayer(map, markerDefaultSymbol)
        map.layers().add(placeMarkerLayer)

        circleLayer = VectorLayer(map)
        // Added last, so the circle draws above all the other layers from onCreate.
        map.layers().add(circleLayer)

        onMapReadyCallback()
    }

    private fun createMarkerRenderer(
        markerDefaultSymbol: MarkerSymbol,
        markerItemizedLayer: MarkerLayer<*>,
    ): MarkerRenderer {
        return if (useClusters) {
            ExtendedClusterMarkerRenderer(
                markerItemizedLayer,
                markerDefaultSymbol,
                ClusterMarkerRenderer.ClusterStyle(
                    Color.WHITE,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )
            )
        } else {
            MarkerRenderer(markerItemizedLayer, markerDefaultSymbol)
        }
    }

    override fun onResume() {
        mapView.onResume()
        // Location updates run only between onResume and onPause.
        enableAvailableProviders()
    }

    override fun onPause() {
        mapView.onPause()
        locationManager.removeUpdates(locationListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    @SuppressLint("MissingPermission")
    private fun enableAvailableProviders() {
        // Clearing first means that after repeated onResume calls the listener stays registered
        // only with providers that are enabled now.
        locationManager.removeUpdates(locationListener)
        // Only enabled providers are returned, narrowed to GPS and network. A minimum time of 0
        // and distance of 0 deliver every fix.
        val providers = locationManager.getProviders(true)
            .filter { LocationManager.GPS_PROVIDER == it || LocationManager.NETWORK_PROVIDER == it }
        for (provider in providers) {
            locationManager.requestLocationUpdates(provider, 0, 0f, locationListener)
        }
    }

    /**
     * Converts the screen pixel of a tap into latitude and longitude. Taps are consumed; every
     * other gesture passes on.
     */
    internal inner class MapEventsReceiver(map: Map) : Layer(map), GestureListener {
        override fun onGesture(g: Gesture, e: org.oscim.event.MotionEvent): Boolean {
            if (g is Gesture.Tap) {
                val p: GeoPoint = mMap.viewport().fromScreenPoint(e.x, e.y)
                onMapClickListener?.onMapClick(Coordinates(p.latitude, p.longitude))
                return true
            }
            return false
        }
    }


    override fun drawCars(setCarData: SetCarData, selectedCar: CarData?) {
        // The third component of SetCarData is not used here.
        val (list, carTypes, _) = setCarData

        // Only cars whose title is in carTypes are drawn. The car whose id matches selectedCar
        // gets the selected bitmap; with a null selectedCar, no car is marked selected.
        val markers = list
            .filter { it.getTitle() in carTypes }
            .map { carData ->
                CarMarkerItem(carData, carData.getModel(), "", GeoPoint(carData.getLat(), carData.getLon())) to MarkerGenerator.getMarkerBitmap(
                    context, carData, scale, carData.getId() == selectedCar?.getId(), null
                )
            }

        drawMarkers(carMarkerLayer, markers)

        // Requests a redraw so the new markers appear without waiting for the next map move.
        map.render()
    }

    override fun drawFuelStationsMarkers(fuelStations: List<FuelStationData>) {
        // Zooms to street level before the station markers are drawn.
        zoomCamera(ZoomLevel.STREETS)

        val markers = fuelStations.map { fuelStationData ->
            FuelStationMarkerItem(fuelStationData,
                fuelStationData.name,
                "",
                GeoPoint(fuelStationData.lat, fuelStationData.lon)) to MarkerGenerator.getMarkerFuelStationBitmap(
                context,
                context.resources.getInteger(R.integer.const_scale_fuel_image)
            )
        }

        drawMarkers(fuelStationMarkerLayer, markers)

        // Tells the listener once the markers are on the layer; this runs even when the list is
        // empty.
        onMarkerClickListener?.onLoadingFuelStation()
    }

    override fun clearFuelStationMarkers() {
        fuelStationMarkerLayer.removeAllItems()
    }

    // Swaps the polygons currently shown on the layer for the given zones.
    private fun replaceLayer(
        polygons: MutableList<PolygonDrawable>,
        layer: ZoneVectorLayer,
        zones: List<Pair<Zone, PolygonDrawable>>,
    ) {
        // The old drawables must be removed before the list is cleared, since the list is the only
        // record of what the layer shows.
        polygons.forEach(layer::remove)
        polygons.clear()
        zones.forEach { (zone, drawable) ->
            polygons.add(drawable)
            layer.addZone(drawable, zone)
        }
    }

    /**
     * A new style is built on each call; the transparent fill draws outlines only. Unlike rent-end
     * zones, there is no point-count filter here.
     */
    override fun drawDriveZones(zones: List<Zone>) {
        val sharedStyle = Style.builder()
            .strokeColor(ContextCompat.getColor(context, R.color.drive_zone_stroke))
            .fillColor(Color.TRANSPARENT)
            .strokeWidth(4f)
            .build()

        val resultZones = zones.map {
            it to
                    PolygonDrawable(
                        it.coordinates.toGeoPoints(),
                        sharedStyle
                    )
        }

        replaceLayer(drivePolygons, zoneDriveLayer, resultZones)
    }

    override fun drawPlaceMarkers(places: List<Place>) {
        // Each place type picks its pin drawable; Location and Unknown share the generic place
        // pin.
        drawMarkers(placeMarkerLayer, places.map { place ->
            MarkerItem(place.mName, place.mDescription, GeoPoint(place.mLat, place.mLon)) to BitmapFactory.decodeResource(
                context.resources, when (place.mType) {
                    Place.PlaceType.Parking -> R.drawable.marker_parking
                    Place.PlaceType.Refueling -> R.drawable.marker_refueling
                    Place.PlaceType.Hotel -> R.drawable.marker_hotel
                    Place.PlaceType.Attraction -> R.drawable.marker_sight
                    Place.PlaceType.Location, Place.PlaceType.Unknown -> R.drawable.marker_place
                }
            )
        })
        map.render()
    }

    override fun zoomCamera(zoom: ZoomLevel) = zoom(getZoomAmount(zoom))

    @SuppressLint("ClickableViewAccessibility")
    override fun setGesturesEnabled(enabled: Boolean) {
        // Each call replaces the touch listener. Returning true consumes the touch, so the map
        // gets no gestures while disabled. The move listener gets the centre from before the map
        // handles that touch event.
        mapView.setOnTouchListener { _, _ ->
            listener?.invoke(Coordinates(map.mapPosition.latitude, map.mapPosition.longitude))
            !enabled
        }
    }

    override fun setMapMoveListener(listener: ((Coordinates) -> Unit)) {
        this.listener = listener
    }

    override fun removeWalkRoute() {
        walkRoutePathLayer.clearPath()

        walkTimeLabelLayer.removeAllItems()
    }

    /**
     * Clears the layer and then adds all items. Each item gets its own symbol whose bottom centre
     * sits on the coordinate, so an empty list only clears the layer.
     */
    private fun <T : MarkerItem> drawMarkers(
        layer: ItemizedLayer<T>,
        markers: List<Pair<T, Bitmap>>,
    ) {
        layer.removeAllItems()

        layer.addItems(
            markers.map { (marker, bitMap) ->
                marker.apply {
                    this.marker = MarkerSymbol(
                        AndroidGraphics.drawableToBitmap(
                            BitmapDrawable(
                                context.resources,
                                bitMap
                            )
                        ),
                        MarkerSymbol.HotspotPlace.BOTTOM_CENTER
                    )
                }
            }
        )
    }

    override fun drawCircle(
        center: Coordinates,
        perimeter: List<Coordinates>,
        zIndex: Int,
        color: Int,
        width: Float,
        circleStrokeDiff: Boolean,
    ) {
        // At most one circle polygon is shown; the previous one is removed first.
        circle?.let(circleLayer::remove)

        // Fill and stroke share the same colour, so the outline blends into the disk.
        val style = Style.builder()
            .fillColor(color)
            .strokeColor(color)
            .strokeWidth(width)
            .build()

        val polygonLayer = PolygonDrawable(perimeter.toGeoPoints(), style)
        circle = polygonLayer
        circleLayer.add(polygonLayer)

        // circleStrokeDiff only counts on the first call, when the location marker layer is
        // created.
        if(locationCircle == null) {
            locationCircle = LocationCircle(circleStrokeDiff)
        }

        locationCircle?.draw(center)

        // Updates the map and then requests a render so the circle and marker appear at once.
        map.updateMap()

        map.render()
    }

}
