/*
 * Backs the shared LatLngWrapper interface with a Mapbox LatLng, reading latitude and longitude
 * from it on each access.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import com.mapbox.mapboxsdk.geometry.LatLng

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class MapboxLatLngWrapper(val latLng: LatLng): LatLngWrapper {
    override val latitude: Double
        get() = latLng.latitude

    override val longitude: Double
        get() = latLng.longitude

    /**
     * For example, (52.5, 13.4) wraps LatLng(52.5, 13.4).
     */
    constructor(latitude: Double, longitude: Double) : this(LatLng(latitude, longitude))

    /**
     * Copies the current values into the app's Coordinates model.
     */
    override fun toCoordinates(): Coordinates {
        return Coordinates(latitude, longitude)
    }
}
