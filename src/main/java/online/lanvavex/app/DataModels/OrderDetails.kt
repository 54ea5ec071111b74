/*
 * Holds an order's times, minute counts, cost strings, car, events and payments, with defaults
 * everywhere so an instance can be built with no arguments.
 */
package online.lanvavex.app.DataModels

import androidx.annotation.IntDef

/**
 * These are plain classes rather than data classes, so equality is by reference and there is no
 * copy().
 */
class OrderDetails(
    val bookDateTime: String = "",
    val driveMinutes: Int = 0,
    val endDateTime: String = "",
    val freeBookMinutes: Int = 0,
    val overrun: String = "",
    val overrunCost: String = "",
    val parkMinutes: Int = 0,
    val totalCost: String = "",
    val totalRun: String = "",
    val car: Car = Car(),
    val events: List<Event> = emptyList(),
    val payments: List<Payment> = emptyList(),
) {
    /**
     * Only color may be null; the other fields default to empty strings.
     */
    class Car(
        val brand: String = "",
        val color: String? = null,
        val licencePlate: String = "",
        val model: String = "",
        val modelImageId: String = "",
    )

    /**
     * Only cardAmount may be null; the other fields default to empty strings.
     */
    class Payment(
        val bonusesAmount: String = "",
        val cardAmount: String? = null,
        val dateTime: String = "",
        val description: String = "",
    )

    /**
     * Date and type come both as display strings and as separate values; eventTypeValue takes an
     * EventType constant and defaults to BOOK.
     */
    class Event(
        val carTicket: String = "",
        val dateTime: String = "",
        val dateTimeValue: String = "",
        val eventType: String = "",
        val eventTypeValue: Int = EventType.BOOK,
        val lat: Double = 0.0,
        val lon: Double = 0.0,
        val periodCost: String = "",
        val rate: String = "",
        val rateInKops: Int = 0,
        val rateName: String = "",
        val timeDelta: Int = 0,
        val timeDeltaSeconds: Int = 0,
    ) {
        /**
         * Source-retained IntDef lets lint check that ints given as an event type are one of these
         * five constants, with nothing kept at runtime.
         */
        @IntDef(EventType.BOOK, EventType.DRIVE, EventType.PARK, EventType.FINISH_RENT, EventType.INSPECT)
        @Retention(AnnotationRetention.SOURCE)
        annotation class EventType {
            companion object {
                const val BOOK = 0
                const val DRIVE = 1
                const val PARK = 2
                const val FINISH_RENT = 3
                const val INSPECT = 4
            }
        }
    }
}
