/*
 * Puts a Mapbox MapView into the given container and exposes it through the MapViewWrapper
 * interface. Building the wrapper initialises Mapbox with the configured key, then creates the
 * view and attaches it. getMapAsync sets up UI settings and loads the configured style. Only after
 * the style loads does it activate the location component, create a CircleManager and pass a
 * MapboxMapWrapper to the caller. The lifecycle methods forward one to one to the MapView, so the
 * host must call them in its own lifecycle order.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper

class MapboxMapViewWrapper(activity: Activity, container: ViewGroup) : MapViewWrapper {
    /**
     * Resolved on first access, which happens while mapView is being initialised; the same
     * instance later supplies the style in getMapAsync.
     */
    private val configRepository: ConfigRepository by lazy {
        Injector.getInstance().provideConfigComponent().getConfigRepository()
    }
    private val mapView = run {
        // Mapbox has to be initialised before the MapView is created
        Mapbox.getInstance(activity, configRepository.getMapBoxKey())
        MapView(activity).apply {
            // The view is added to the container as soon as the wrapper is constructed.
            container.addView(this)
        }
    }
    /**
     * Stays null until a style has loaded, and is replaced on each getMapAsync call.
     */
    private var circleManager: CircleManager? = null

    override fun getMapAsync(callback: (map: MapWrapper) -> Unit) {
        mapView.getMapAsync {
            it.uiSettings.apply {
                isCompassEnabled = false
                isLogoEnabled = false
                isRotateGesturesEnabled = false
                setDisableRotateWhenScaling(true)
            }
            // Activation needs the loaded Style, so it runs inside this callback. The caller
            // receives the map wrapper only afterwards, so its enableMyLocation always acts on an
            // activated component.
            it.setStyle(configRepository.mapBoxStyle) { style ->
                it.locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(LanvaVexApplication.instance, style).build()
                )
                circleManager = CircleManager(mapView, it, style)
                callback(MapboxMapWrapper(this, it))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
    }

    override fun onStart() {
        mapView.onStart()
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
    }

    override fun onStop() {
        mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    /**
     * Follows Android View width, so this is 0 until the view has been laid out.
     */
    override fun getWidth() = mapView.width
}
