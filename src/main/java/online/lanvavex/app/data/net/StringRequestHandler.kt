/*
 * Holds an optional payload with the URL and method, and when given a String callback starts the
 * call through the service with a StringResponseHandler for that callback.
 */
package online.lanvavex.app.data.net

internal class StringRequestHandler(
        private val payload: BackendServiceKt.Payload?,
        private val service: BackendServiceKt,
        private val url: String,
        private val method: BackendServiceKt.Method) : Function1<RestApi.ResponseCallback<String>, Unit> {
    override fun invoke(responseCallback: RestApi.ResponseCallback<String>) {
        // The payload is turned into a body only at invoke time; a null payload sends the request
        // with no body.
        val requestBody = if (payload != null) service.payloadToRequestBody(payload) else null

        service.callApi(
                url,
                method,
                requestBody,
                responseCallback,
                StringResponseHandler(service, responseCallback))

    }
}
