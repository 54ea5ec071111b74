package online.lanvavex.app

/**
 * One analytics service that Analytics hands each app event to.
 */
interface AnalyticsDelegate {
    /**
     * Called on the thread that sent the event. describe may be null or empty.
     */
    fun event(event: Analytics.AnalyticsEvent, describe: String?, value: Int)
}
