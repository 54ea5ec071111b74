/*
 * Event report body serialized by Gson, where the advertising id and arguments may be null.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class AdvertisingRequest(
    @SerializedName("Event")
    val event: String,
    @SerializedName("Aaid")
    val advertisingId: String?,
    @SerializedName("Val")
    val value: Int,
    @SerializedName("Arg")
    val arguments: String?
)
