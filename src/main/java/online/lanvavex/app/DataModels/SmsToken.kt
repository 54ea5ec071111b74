/*
 * Holds an SMS token's timing limits, read by Gson from JSON keys that match the field names.
 */
package online.lanvavex.app.DataModels

import com.google.gson.annotations.SerializedName

/**
 * Built with defaults, it reports zero seconds and hasReachedMaxAttemptsCount true.
 */
data class SmsToken(
    @SerializedName("validForSeconds")
    val validForSeconds: Float = 0f,
    @SerializedName("cantRecreateTokenForSeconds")
    val cantRecreateTokenForSeconds: Float = 0f,
    @SerializedName("hasReachedMaxAttemptsCount")
    val hasReachedMaxAttemptsCount: Boolean = true,
) {
}
