/*
 * Marker item that carries a car's data along with the title, description and position it passes
 * to MarkerItem.
 */
package online.lanvavex.app.widgets.map.vtm

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.vtm.marker.MarkerItem

import org.oscim.core.GeoPoint

class CarMarkerItem(val carData: CarData, title:String?, description:String?, point:GeoPoint?)
    : MarkerItem(title, description, point)
