/*
 * Holds the URL, method, body and log flag for one request, and when given a callback starts the
 * call through the service with a RequestBodyResponseHandler bound to that same callback.
 */
package online.lanvavex.app.data.net

import okhttp3.RequestBody

internal class RequestBodyRequestHandler(
        private val service: BackendServiceKt,
        private val url: String,
        private val method: BackendServiceKt.Method,
        private val requestBody: RequestBody, private val log: Boolean) : Function1<RestApi.ResponseCallback<*>, Unit> {
    override fun invoke(responseCallback: RestApi.ResponseCallback<*>) {
        service.callApi(
                url,
                method,
                requestBody,
                responseCallback,
                RequestBodyResponseHandler(service, responseCallback),
                log)
    }


}
