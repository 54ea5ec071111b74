/*
 * Parses a response body string into a SwitchInsuranceResponse with the shared Gson instance, logs
 * it, and passes it with the stored callback to the backend service's onSuccess. Only the logging
 * is guarded, so a parse exception leaves this method.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.SwitchInsuranceResponse
import online.lanvavex.app.utils.KotlinUtils

class SwitchInsuranceBodyHandler(private val backendService: BackendServiceKt,
                                 private val responseCallback: RestApi.ResponseCallback<SwitchInsuranceResponse>) : (String) -> Unit {

    override fun invoke(responseBody: String) {
        val response = BackendServiceKt.gson.fromJson(responseBody, SwitchInsuranceResponse::class.java)
        try {
            KotlinUtils.log("parsed response: $response")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }
        backendService.onSuccess(response, responseCallback)
    }
}
