/*
 * Sends analytics events through a Facebook AppEventsLogger created for the given application and
 * key. Each event is logged under its name, with describe and value in a Bundle.
 */
package online.lanvavex.app

import android.app.Application
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

class FacebookAnalytics constructor(apiKey: String, application: Application) : AnalyticsDelegate {
    private var logger: AppEventsLogger = AppEventsLogger.newLogger(application, apiKey)

    override fun event(event: Analytics.AnalyticsEvent, describe: String?, value: Int) {
        logger.logEvent(event.name, Bundle().also {
            it.putString("describe", describe)
            it.putInt("value", value)
        })
    }

}
