/*
 * Mutable Gson-mapped status reply; every field stays null when its JSON key is absent.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

class Response {
    @SerializedName("code")
    var code: Int? = null
    @SerializedName("isSuccess")
    var isSuccess: Boolean? = null
    @SerializedName("userMessage")
    var userMessage: String? = null
}
