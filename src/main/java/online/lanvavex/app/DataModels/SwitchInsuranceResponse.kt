/*
 * Gson maps the result, response and user JSON keys into nullable fields.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class SwitchInsuranceResponse(
    @SerializedName("result")
    val result: String?,
    @SerializedName("response")
    val responseData: ResponseData?,
    @SerializedName("user")
    val userData: UserData?
)
