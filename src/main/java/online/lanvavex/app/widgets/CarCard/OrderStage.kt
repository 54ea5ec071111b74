/*
 * Stages of an order; CurrentRateView compares these to choose its button text.
 */
package online.lanvavex.app.widgets.CarCard

enum class OrderStage {
    NO_ORDER,
    BOOK,
    PARK,
    DRIVE,
    UNKNOWN,
    INSPECT
}
