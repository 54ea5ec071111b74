/*
 * Parses a response body into an AnswerResponse, logs it, and passes it with the stored callback
 * to the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.utils.KotlinUtils

internal class SignupAnswerResponseHandler(private val service: BackendServiceKt, private val responseCallback: RestApi.ResponseCallback<AnswerResponse>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, AnswerResponse::class.java)
        try {
            // Only the log is guarded, so a throwing toString cannot stop delivery; a parse error
            // above still escapes.
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)

    }
}
