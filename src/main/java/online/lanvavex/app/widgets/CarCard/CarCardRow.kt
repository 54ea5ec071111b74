/*
 * Enumerates the row kinds a car card can contain: info, action buttons, rate panels, plus
 * UNKNOWN.
 */
package online.lanvavex.app.widgets.CarCard

enum class CarCardRow {
    BRIEF,
    RESERVE_BUTTON,
    RATES,
    DIRECTIONS,
    SCAN_QR_BUTTON,
    INSPECT_BUTTON,
    CURRENT_RATE,
    OPEN_BUTTON,
    FINISH_BUTTON,
    TELL_ABOUT_THE_PROBLEM,
    CLOSE_BUTTON,
    CANCEL_BOOK_BUTTON,

    SHOW_RATES_LINK_BUTTON,

    TECHNICIAN_PANEL,

    UNKNOWN,
}
