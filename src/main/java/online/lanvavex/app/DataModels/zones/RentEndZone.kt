/*
 * Drive-zone style fields plus a bonus flag, its value and a priority number.
 */
package online.lanvavex.app.DataModels.zones

data class RentEndZone(
    val hasBonus: Boolean = false,
    val bonusValue: Float = 0f,
    val priority: Int = 0,
    val points: List<List<Double>> = listOf(),
    val zoneMarkerUrl: String = "",
    val speedMode: String = "NotSetted"
)
