/*
 * Gson maps the result, response and user keys into nullable fields; response is read as
 * SwitchTariffResponseData.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

import online.lanvavex.app.DataModels.zones.SwitchTariffResponseData

data class SwitchTariffResponse(
    @SerializedName("result")
    val result: String?,
    @SerializedName("response")
    val responseData: SwitchTariffResponseData?,
    @SerializedName("user")
    val user: UserData?
)
