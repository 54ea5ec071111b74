/*
 * Parses a response body into a CardResponse, logs it, and passes it with the stored callback to
 * the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.utils.KotlinUtils

internal class AddBankCardResponseHandler(
        private val service: BackendServiceKt,
        private val responseCallback: RestApi.ResponseCallback<CardResponse>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, CardResponse::class.java)
        // Only the log call is guarded; a JSON parse error above escapes to whoever invoked this
        // handler.
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)
    }


}
