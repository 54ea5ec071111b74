package online.lanvavex.app.DataModels

/**
 * A span of time split into whole units, e.g. 1 day 2 h 15 min 30 s.
 */
data class TimeSpanStruct(
    val days: Int = 0,
    val hours: Int = 0,
    val minutes: Int = 0,
    val seconds: Int = 0
)
