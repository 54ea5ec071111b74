/*
 * Route stored as an ordered coordinate list, with a mutable walk time label.
 */
package online.lanvavex.app.widgets.map.model

import online.lanvavex.app.DataModels.Coordinates

data class Route (val routeCoordinates:ArrayList<Coordinates>){
    var walkTime: String = ""
    fun getOrigin(): Coordinates {
        return routeCoordinates[0]
    }

    fun getDestination(): Coordinates {
        return routeCoordinates[routeCoordinates.lastIndex]
    }

    fun getCenter(): Coordinates{
        // The middle is chosen by index, not by distance: five points give index 2. An empty list
        // throws here, as it does in getOrigin and getDestination.
        return routeCoordinates[(routeCoordinates.lastIndex)/2]
    }

}
