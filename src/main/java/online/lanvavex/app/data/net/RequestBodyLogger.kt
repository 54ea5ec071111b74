/*
 * Sends a request body with its URL to the debug logger, but only when logging was enabled at
 * construction.
 */
package online.lanvavex.app.data.net

import online.lanvavex.app.ApplicationDebugLogger

internal class RequestBodyLogger(private val log: Boolean, private val url: String) : Function1<String, Unit> {
    override fun invoke(body: String) {
        if (log) ApplicationDebugLogger.logRequest(url, body)

    }


}
