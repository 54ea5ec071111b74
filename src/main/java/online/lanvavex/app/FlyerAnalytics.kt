/*
 * Forwards analytics events to AppsFlyer. The SDK is initialised and started each time an instance
 * is built. Each event is then logged by its toString text, with describe and value in a map.
 */
package online.lanvavex.app

import android.app.Application
import android.content.Context

import com.appsflyer.AppsFlyerLib

class FlyerAnalytics constructor(apiKey: String, application: Application) : AnalyticsDelegate {
    var context: Context = application.baseContext!!

    init {
        AppsFlyerLib.getInstance().init(apiKey, null, application)
        AppsFlyerLib.getInstance().start(application, apiKey)
    }

    override fun event(event: Analytics.AnalyticsEvent, describe: String?, value: Int) {
        AppsFlyerLib.getInstance().logEvent(context, event.toString(), mapOf("describe" to describe, "value" to value))
    }
}
