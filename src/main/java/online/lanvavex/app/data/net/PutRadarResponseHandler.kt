/*
 * Parses a response body into a PutRadarResponse, logs it, and forwards it with the stored
 * callback to the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.radar.PutRadarResponse
import online.lanvavex.app.utils.KotlinUtils

internal class PutRadarResponseHandler(private val service: BackendServiceKt,
                                       private val responseCallback: RestApi.ResponseCallback<PutRadarResponse>) : Function1<String, Unit> {

    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, PutRadarResponse::class.java)
        // The guard covers only logging, so a failing toString cannot block delivery, while a JSON
        // parse error above still propagates.
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)


    }
}
