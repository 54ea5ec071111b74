package online.lanvavex.app

import java.util.concurrent.CopyOnWriteArrayList

/**
 * App events for the analytics services: every event goes to each delegate registered at start,
 * with a description (often empty) and a value.
 */
object Analytics {
    /**
     * Copy-on-write, so delegates can be added while events are sent from other threads. Each loop
     * sees a snapshot of the list.
     */
    private val delegates = CopyOnWriteArrayList<AnalyticsDelegate>()

    fun addDelegate(delegate: AnalyticsDelegate) {
        delegates.add(delegate)
    }

    /**
     * With no delegate registered the event is dropped. A delegate that throws keeps the ones
     * after it from getting the event.
     */
    fun event(e: AnalyticsEvent, describe: String?, value: Int) {
        for (delegate in delegates) {
            delegate.event(e, describe, value)
        }
    }

    /**
     * The names are the event names the services receive: area, then action, then outcome.
     */
    enum class AnalyticsEvent {
        /**
         * Renaming a constant changes the event name the services receive.
         */
        signin_first_click,
        signin_phone_sent,
        signin_phone_error,
        signin_captcha_sent,
        signin_captcha_error,
        signin_pincode_sent,
        signin_result_ok,
        signin_result_error,
        signin_license_ok,

        signup_register_tap,
        signup_submit_sent,
        signup_submit_ok,
        signup_submit_error,

        map_refresh_tap,

        ride_rate_choise,
        ride_book_tap,
        ride_book_ok,
        ride_book_error,
        ride_inspect_tap,
        ride_inspect_sent,
        ride_inspect_ok,
        ride_inspect_error,
        ride_start_tap,
        ride_start_sent,
        ride_start_ok,
        ride_start_error,
        ride_park_tap,
        ride_park_ok,
        ride_park_error,
        ride_blink_sent,
        ride_finishrent_sent,
        ride_finishrent_ok,
        ride_finishrent_error,

        bankcards_add_tap,
        bankcards_delete_tap,
        bankcards_delete_ok,
        bankcards_delete_error,
        bankcards_debt_tap,
        bankcards_debt_sent
    }
}
