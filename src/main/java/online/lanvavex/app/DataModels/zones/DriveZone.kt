/*
 * Zone points, marker URL and a speed mode defaulting to "NotSetted".
 */
package online.lanvavex.app.DataModels.zones

data class DriveZone(
    val points: List<List<Double>> = listOf(),
    val zoneMarkerUrl: String = "",
    val speedMode: String = "NotSetted"
)
