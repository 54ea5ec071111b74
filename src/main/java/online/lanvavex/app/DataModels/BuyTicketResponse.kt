/*
 * Ticket purchase response parsed by Gson; the result and the nested data may each be absent.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class BuyTicketResponse(
    @SerializedName("result")
    val result: String?,
    @SerializedName("response")
    val responseData: BuyTicketResponseData?
)
