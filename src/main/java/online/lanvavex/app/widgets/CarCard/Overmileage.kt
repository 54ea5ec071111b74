/*
 * Extra distance and cost; both default to zero, which CurrentRateView treats as no overmileage.
 */
package online.lanvavex.app.widgets.CarCard

data class Overmileage(val distance: Int = 0, val cost: Int = 0)
