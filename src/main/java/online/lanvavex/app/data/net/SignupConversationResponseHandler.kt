/*
 * Parses a response body into a ChatRegistrationResponse, logs it, and passes it with the stored
 * callback to the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.utils.KotlinUtils

internal class SignupConversationResponseHandler(
        private val service: BackendServiceKt,
        private val responseCallback: RestApi.ResponseCallback<ChatRegistrationResponse>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, ChatRegistrationResponse::class.java)
        // Just the logging is wrapped, so a failing toString or logger is swallowed, while a JSON
        // error in the parse above propagates to the invoker.
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)


    }
}
