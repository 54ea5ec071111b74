/*
 * Parses a response body into a PutRadarResponse, logs it, and passes it with the stored callback
 * to the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.radar.PutRadarResponse
import online.lanvavex.app.utils.KotlinUtils

internal class DeleteRadarResponseHandler(
        private val service: BackendServiceKt,
        private val responseCallback: RestApi.ResponseCallback<PutRadarResponse>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, PutRadarResponse::class.java)
        // Guarding just the log keeps a throwing toString or logger from stopping delivery; a
        // parse error above is not caught.
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)
    }
}
