/*
 * A row keyed by CarCardRow, with a canBuy flag that defaults to false.
 */
package online.lanvavex.app.widgets.CarCard

data class Row(val id: CarCardRow, val canBuy: Boolean = false)
