/*
 * Pairs a car's data with its marker options as a Mapbox cluster item, whose position the
 * clustering plugin uses.
 */
package online.lanvavex.app.widgets.map.googleMapbox.mapbox

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterItem
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

class MapboxClusterItem(
    val carData: CarData,
    val marker: MarkerOptionsWrapper
) : ClusterItem {

    /**
     * Read from carData once at construction, so later coordinate changes are not reflected.
     */
    private val latLng = LatLng(carData.getLat(), carData.getLon())

    override fun getPosition() = latLng

    /**
     * No title or snippet is provided.
     */
    override fun getTitle() = null

    override fun getSnippet() = null
}
