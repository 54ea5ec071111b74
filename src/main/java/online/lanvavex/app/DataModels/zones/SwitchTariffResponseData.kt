/*
 * Message and success flag, mapped by Gson from the same-named JSON keys.
 */
package online.lanvavex.app.DataModels.zones

import com.google.gson.annotations.SerializedName

data class SwitchTariffResponseData(
    @SerializedName("message")
    val message: String,
    @SerializedName("isSuccess")
    val isSuccess: Boolean
)
