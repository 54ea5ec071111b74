package online.lanvavex.app.DataModels.radar

import java.util.Locale
import online.lanvavex.app.data.net.BackendServiceKt
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * One radar of the user, as listed in UserData.carRadars. Only a radar that is searching now is
 * shown on the radar screen.
 */
data class UserCarRadar(
    val isSearchingNow: Boolean = false,
    val carRadarParams: CarRadarParams = CarRadarParams()
) {
    /**
     * Where and how long to search. Sent as the body of a new radar; the backend returns the same
     * object with the radar id and the end time of the search filled in.
     */
    data class CarRadarParams(
        val centerLat: Double = 0.0,
        val centerLon: Double = 0.0,
        val radiusMeters: Int = 0,
        val bookCarWhenFound: Boolean = false,
        val timeToSearch: RadarTime = RadarTime(),
        val radarId: String? = null,
        // A new radar ends timeToSearch after it was created.
        val endTime: DateTime = DateTime.now()
            .plusDays(timeToSearch.days)
            .plusHours(timeToSearch.hours)
            .plusMinutes(timeToSearch.minutes)
    ) : BackendServiceKt.Payload {

        /**
         * Time until endTime as hours:minutes:seconds, e.g. "26:05:09"; "00:00:00" once it has
         * passed.
         */
        val timeLeft: String
            get() {
                // Clamped at zero, so a passed end time never shows negative digits.
                val seconds = Duration(DateTime.now(), endTime).standardSeconds.coerceAtLeast(0)
                // Hours are not wrapped at 24: 94000 seconds shows as "26:06:40".
                return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            }
    }
}
