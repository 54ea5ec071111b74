/*
 * Exposes a MapboxClusterItem through the shared cluster-item interface, so shared code can read
 * its car data and position.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox.factory

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.mapbox.MapboxClusterItem

class MapboxClusterItemWrapper(val mapboxClusterItem: MapboxClusterItem): ClusterItemWrapper {
    override fun getCarData(): CarData {
        return mapboxClusterItem.carData
    }

    /**
     * Wraps the position in a new object on every call.
     */
    override fun getPosition(): MapboxLatLngWrapper {
        return MapboxLatLngWrapper(mapboxClusterItem.position)
    }
}
