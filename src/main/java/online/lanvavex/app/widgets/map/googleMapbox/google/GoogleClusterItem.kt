/*
 * Adapts one car record into an item the Google map clustering library can place, using the car's
 * latitude and longitude as its position and giving it no title or snippet text.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.MarkerOptionsWrapper

/**
 * Also carries the car's marker options wrapper, which the custom renderer hands back when it
 * draws this item.
 */
class GoogleClusterItem(val carData: CarData, val marker: MarkerOptionsWrapper) : ClusterItem {
    /**
     * Computed once at construction, so every getPosition call returns this same stored LatLng.
     */
    private val latLng = LatLng(carData.getLat(), carData.getLon())
    override fun getPosition(): LatLng {
        return latLng
    }

    override fun getTitle(): Nothing? {
        return null
    }

    override fun getSnippet(): Nothing? {
        return null
    }
}
