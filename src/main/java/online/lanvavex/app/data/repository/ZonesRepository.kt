/*
 * Declares three callback-based zone-list lookups, each reporting through Callback either a list
 * of zones or no data.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.DataModels.Zone

interface ZonesRepository {
    interface Callback {
        fun onSuccess(zones: List<Zone>)
        fun onDataNotAvailable()
    }

    fun getDriveZones(callback: Callback)
    fun getRentEndZones(callback: Callback)
    fun getRentEndForbiddenZones(callback: Callback)
}
