/*
 * Ticket purchase outcome with a success flag and a message for the user.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class BuyTicketResponseData(
    @SerializedName("userMessage")
    val message: String,
    @SerializedName("isSuccess")
    val isSuccess: Boolean
)
