package online.lanvavex.app.DataModels.radar

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A radar search time split into days, hours and minutes; all zero by default.
 */
@Parcelize
data class RadarTime(
    val days: Int = 0,
    val hours: Int = 0,
    val minutes: Int = 0
) : Parcelable
