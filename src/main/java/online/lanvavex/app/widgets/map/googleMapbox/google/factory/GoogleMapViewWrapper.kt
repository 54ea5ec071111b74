/*
 * Creates a Google `MapView`, inserts it into the given container as soon as the wrapper is built,
 * and forwards the host's lifecycle callbacks to it. The host must call `onCreate` and then the
 * other lifecycle methods in the usual Activity order, or the view will not draw. `getMapAsync`
 * sets up UI controls and an optional style on the ready map before passing it on as a
 * `MapWrapper`.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MapStyleOptions

import online.lanvavex.app.R
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapViewWrapper
import online.lanvavex.app.widgets.map.googleMapbox.factory.MapWrapper

class GoogleMapViewWrapper(private val activity: Activity, container: ViewGroup) : MapViewWrapper {

    /**
     * The view is created and attached in the property initializer, so constructing this wrapper
     * already changes the container's children.
     */
    private val mapView = run {
        val options = GoogleMapOptions().apply {
            mapType(1)
            compassEnabled(false)
        }
        MapView(activity, options).apply { container.addView(this) }
    }

    override fun onCreate(bundle: Bundle?) = mapView.onCreate(bundle)

    override fun getWidth(): Int = mapView.width

    override fun getMapAsync(callback: (MapWrapper) -> Unit) {
        mapView.getMapAsync { googleMap ->
            googleMap.uiSettings.apply {
                isCompassEnabled = true
                isMapToolbarEnabled = false
                isMyLocationButtonEnabled = false
            }
            // The silver style from `R.raw.mapsilver` is applied only when the `is_map_silver`
            // boolean resource is true, so it can differ by resource configuration.
            if (activity.resources.getBoolean(R.bool.is_map_silver)) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.mapsilver))
            }
            // The caller receives a new `GoogleMapWrapper` only after the style and UI settings
            // above are in place.
            callback(GoogleMapWrapper(googleMap))
        }
    }

    override fun onStart() = mapView.onStart()

    override fun onResume() = mapView.onResume()

    override fun onPause() = mapView.onPause()

    override fun onStop() = mapView.onStop()

    override fun onSaveInstanceState(outState: Bundle) = mapView.onSaveInstanceState(outState)

    override fun onDestroy() = mapView.onDestroy()

    override fun onLowMemory() = mapView.onLowMemory()

}
