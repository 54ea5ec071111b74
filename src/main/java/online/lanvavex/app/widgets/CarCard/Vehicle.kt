/*
 * Groups a vehicle's panels, defaulting to an empty list when none are given.
 */
package online.lanvavex.app.widgets.CarCard

data class Vehicle(
    val panels: List<Panel> = emptyList()
)
