/*
 * Title bar settings, holding only whether the finish-rent button is shown.
 */
package online.lanvavex.app.widgets.CarCard

data class Titlebar(val showFinishRentButton: Boolean)
