/*
 * Latitude and longitude point that converts itself into the app's Coordinates model.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.DataModels.Coordinates

interface LatLngWrapper {
    val latitude: Double
    val longitude: Double

    fun toCoordinates(): Coordinates
}
