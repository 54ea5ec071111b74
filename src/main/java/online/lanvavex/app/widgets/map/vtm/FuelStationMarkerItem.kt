/*
 * Marker item that carries a fuel station's data along with the title, description and position it
 * passes to MarkerItem.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.DataModels.FuelStationData
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem

import org.oscim.core.GeoPoint

class FuelStationMarkerItem(
    val fuelStationData: FuelStationData,
    title: String?,
    description: String?,
    point: GeoPoint?
): MarkerItem(title, description, point)
