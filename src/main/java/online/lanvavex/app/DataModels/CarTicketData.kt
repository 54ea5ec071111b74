package online.lanvavex.app.DataModels

import com.google.gson.Gson
import java.util.Date
import online.lanvavex.app.data.net.BackendServiceKt

/**
 * The ticket (rate pack) bought for the current order. Every field has a default, so a partial
 * ticket in a response still deserializes.
 */
data class CarTicketData(
    val ratePackId: String = "",
    val validUntil: Date = Date(0),
    val validFor: TimeSpanStruct = TimeSpanStruct(),
    val overrunCostPerKmInKops: Int = 0,
    val runIncluded: Int = 0
) {
    companion object {
        /**
         * The Gson that parses sessions, users and cars: the backend's shared instance, with its
         * Joda time and lock parameter converters.
         */
        @JvmStatic
        fun getGson(): Gson = BackendServiceKt.gson
    }
}
