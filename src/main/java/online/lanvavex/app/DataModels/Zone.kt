/*
 * Holds one zone's type, boundary points and marker URL, with defaulted bonus, priority and speed
 * mode.
 */
package online.lanvavex.app.DataModels

data class Zone(

    val zoneType: ZoneType,

    val coordinates: List<Coordinates>,

    val zoneMarkerUrl: String,

    val hasBonus: Boolean = false,

    val bonusValue: Float = 0F,

    val priority: Int = 1,

    val speedMode: String = "NotSetted"
)
{
    /**
     * Zone has no default for this type, so callers must always pick one.
     */
    enum class ZoneType {
        Drive,

        RentEnd
    }
}
