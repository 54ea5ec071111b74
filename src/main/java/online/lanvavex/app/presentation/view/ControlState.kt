/*
 * Enumerates six control states; hasOrder is false only for PREVIEW and FREE.
 */
package online.lanvavex.app.presentation.view

enum class ControlState(val hasOrder: Boolean) {
    PREVIEW(false),
    FREE(false),
    BOOK(true),
    DRIVE(true),
    PARK(true),
    INSPECT(true)
}
