/*
 * Holds a duration split into day, hour, minute and second counts.
 */
package online.lanvavex.app.widgets.CarCard

data class ValidFor(
    val days: Int,
    val hours: Int,
    val minutes: Int,
    val seconds: Int
)
