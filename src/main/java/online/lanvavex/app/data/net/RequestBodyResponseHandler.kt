/*
 * Parses the body as untyped JSON, logs it and delivers it to the callback through the service.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.utils.KotlinUtils

internal class RequestBodyResponseHandler(private val service: BackendServiceKt, private val responseCallback: RestApi.ResponseCallback<*>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        // Untyped parsing yields Gson maps, lists, strings, booleans and doubles, so a number like
        // 3 arrives as 3.0.
        val any = BackendServiceKt.gson.fromJson(responseBody, Any::class.java)
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback as RestApi.ResponseCallback<Any?>)
    }
}
