/*
 * Hands the raw response text, unparsed, to the service's onSuccess for callbacks that take a
 * String.
 */
package online.lanvavex.app.data.net

internal class StringResponseHandler(
        private val service: BackendServiceKt,
        private val responseCallback: RestApi.ResponseCallback<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        service.onSuccess(it, responseCallback)
    }

}
