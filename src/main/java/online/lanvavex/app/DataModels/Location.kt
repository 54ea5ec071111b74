/*
 * Describes one location with named entries, a radius, optional download and deeplink maps, and a
 * privacy flag that Gson reads from the JSON key "private"; raw coordinates stay private and are
 * read through scaling getters.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class Location(
    val id: String = "",
    val name: Map<String, String> = HashMap(),
    private val lat: Double = .0,
    private val lon: Double = .0,
    val radius: Double = .0,
    @SerializedName("private") val isPrivate: Boolean = false,
    val url: String = "",
    val debugUrl: String = "",
    val download: Map<String, String>? = null,
    val deeplink: Map<String, String>? = null,
    val debug: Boolean = false
) {
    // Raw coordinates are stored scaled by 600000
    fun getLat(): Double = lat / 600000.0
    /**
     * For example, a raw lon of 1200000.0 gives 2.0.
     */
    fun getLon(): Double = lon / 600000.0
}
