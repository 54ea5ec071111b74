/*
 * Parses the body as untyped JSON, logs it and delivers it to the callback through the service.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.utils.KotlinUtils

internal class PayloadBodyResponseHandler(private val service: BackendServiceKt, private val responseCallback: RestApi.ResponseCallback<*>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        // Gson builds maps, lists, strings, booleans and doubles here, so {"id":5} arrives as a
        // map holding 5.0.
        val any = BackendServiceKt.gson.fromJson(responseBody, Any::class.java)
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback as RestApi.ResponseCallback<Any?>)
    }
}
