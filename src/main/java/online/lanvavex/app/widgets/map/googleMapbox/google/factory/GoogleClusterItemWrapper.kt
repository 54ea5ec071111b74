/*
 * Presents a Google cluster item through the shared item interface, with its car record and
 * position.
 */
package online.lanvavex.app.widgets.map.googleMapbox.google.factory

import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.widgets.map.googleMapbox.factory.ClusterItemWrapper
import online.lanvavex.app.widgets.map.googleMapbox.google.GoogleClusterItem

class GoogleClusterItemWrapper(val googleClusterItem: GoogleClusterItem) :
    ClusterItemWrapper {

    override fun getCarData(): CarData =
        googleClusterItem.carData
    override fun getPosition(): GoogleLatLngWrapper =
        GoogleLatLngWrapper(googleClusterItem.position)

}
