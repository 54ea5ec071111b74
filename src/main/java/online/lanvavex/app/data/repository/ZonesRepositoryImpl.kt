/*
 * Loads the backend's zone response once and keeps it in memory for all three zone lookups. Each
 * public method passes its own parser to getZones, which applies it to the cached response or
 * fetches a new one. A global flag can force the next lookup to drop the cache.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.Zone
import online.lanvavex.app.DataModels.zones.ZoneResponse
import online.lanvavex.app.data.net.RestApi

class ZonesRepositoryImpl(private val backendService: RestApi) : ZonesRepository {
    /**
     * One cached response serves all three lookups, so fetching drive zones also fills the cache
     * for the rent-end lookups.
     */
    private var zoneResponse: ZoneResponse? = null
    override fun getDriveZones(callback: ZonesRepository.Callback) {
        getZones(callback) { obj: ZoneResponse -> obj.parseDriveZones() }
    }

    override fun getRentEndZones(callback: ZonesRepository.Callback) {
        getZones(callback) { obj: ZoneResponse -> obj.parseRentEndZones() }
    }

    override fun getRentEndForbiddenZones(callback: ZonesRepository.Callback) {
        getZones(callback) { obj: ZoneResponse -> obj.parseRentEndForbiddenZones() }
    }

    private fun getZones(callback: ZonesRepository.Callback, action: (ZoneResponse) -> List<Zone>) {
        // The flag is cleared right after it is seen, so it forces a refetch for one lookup only.
        if (Constants.isRefreshZone) {
            zoneResponse = null
            Constants.isRefreshZone = false
        }
        var zones: List<Zone>? = null
        if (zoneResponse != null) zones = action(zoneResponse!!)
        if (zones == null) zones = emptyList<Zone>()
        // An empty parsed list also causes a fetch. For example, if a cached response has zero
        // forbidden zones, every call to that lookup requests the backend again.
        if (zones.isEmpty()) {
            backendService.getZones(object : RestApi.ResponseCallback<ZoneResponse> {
                override fun onSuccess(response: ZoneResponse) {
                    // The response is stored before the callback runs, so any lookup made from
                    // inside the callback is served from the cache.
                    zoneResponse = response
                    callback.onSuccess(action(response))
                }

                override fun onDataNotAvailable(errorCode: Int, message: String?) {
                    // Failures are not reported to the callback.
                }
            })
        } else {
            callback.onSuccess(zones)
        }
    }
}
