/*
 * Reports analytics events as Google Analytics hits. Each event name is turned into a category and
 * an action, describe is sent as the label, and value as the hit value.
 */
package online.lanvavex.app

import android.app.Application

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalytics constructor(apiKey: String, application: Application) : AnalyticsDelegate {
    private var mAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(application)
    /**
     * The tracker is nullable, so when none is created, send is skipped without error.
     */
    private var mTracker: Tracker? = mAnalytics?.newTracker(apiKey)

    override fun event(event: Analytics.AnalyticsEvent, describe: String?, value: Int) {
        var category = "";
        var action = "";

        // The first underscore-separated part becomes the category and the rest are rejoined as
        // the action, so "Trip_Start_Ok" gives category "Trip" and action "Start_Ok". A name with
        // no underscore leaves the action empty.
        for(s in event.name.split("_")){
            if(category == ""){
                category = s;
                continue;
            }
            if(action == ""){
                action = s;
                continue;
            }

            action += "_" + s;
        }

        mTracker?.send(
                HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(describe)
                        .setValue(value.toLong())
                        .build())
    }
}
