/*
 * Wraps a Google LatLng for shared code and converts it to the app's Coordinates model.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import com.google.android.gms.maps.model.LatLng

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.widgets.map.googleMapbox.factory.LatLngWrapper

class GoogleLatLngWrapper(val latLng: LatLng) : LatLngWrapper {
    override val latitude: Double
        get() = latLng.latitude
    override val longitude: Double
        get() = latLng.longitude

    /**
     * LatLng clamps latitude to the range -90 to 90 and wraps longitude, so (0, 190) is stored as
     * longitude -170.
     */
    constructor(lat: Double, lng: Double) : this(LatLng(lat, lng))

    override fun toCoordinates(): Coordinates {
        // Copies the already normalised values, not the raw constructor arguments.
        return Coordinates(latitude = latitude, longitude = longitude)
    }
}
