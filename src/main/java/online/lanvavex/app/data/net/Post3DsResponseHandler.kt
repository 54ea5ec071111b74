/*
 * Parses a response body into a Post3DsResponse, logs the result, and hands it with the stored
 * callback to the service's onSuccess.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.DataModels.post3ds.Post3DsResponse
import online.lanvavex.app.utils.KotlinUtils

internal class Post3DsResponseHandler(
        private val service: BackendServiceKt,
        private val responseCallback: RestApi.ResponseCallback<Post3DsResponse>) : Function1<String, Unit> {
    override fun invoke(responseBody: String) {
        val any = BackendServiceKt.gson.fromJson(responseBody, Post3DsResponse::class.java)
        // Only logging sits inside the try; a malformed body makes the parse above throw to the
        // caller before any delivery.
        try {
            KotlinUtils.log("parsed response: $any")
        } catch (e: Exception) {
            KotlinUtils.logException(e)
        }

        service.onSuccess(any, responseCallback)


    }
}
