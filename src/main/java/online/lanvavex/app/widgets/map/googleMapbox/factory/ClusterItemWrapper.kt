/*
 * Clusterable map item that pairs a LatLngWrapper position with its CarData.
 */
package online.lanvavex.app.widgets.map.googleMapbox.factory

import online.lanvavex.app.DataModels.CarData

interface ClusterItemWrapper {
    fun getPosition(): LatLngWrapper

    fun getCarData(): CarData
}
