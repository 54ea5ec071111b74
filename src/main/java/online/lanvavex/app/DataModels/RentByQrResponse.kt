/*
 * Gson-mapped reply with a result string, response data and user, each nullable.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

data class RentByQrResponse (
    val result: String?,
    @SerializedName("response")
    val response: ResponseData?,
    val user: UserData?
)
