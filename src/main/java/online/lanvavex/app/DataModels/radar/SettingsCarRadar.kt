/*
 * Parcelable radar limits that are disabled with zero limits unless set.
 */
package online.lanvavex.app.DataModels.radar

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parceling code, so RadarTime needs a type it can parcel.
 */
@Parcelize
data class SettingsCarRadar(
    val enabled: Boolean = false,
    val maxDistanceMeters: Int = 0,
    val maxRadarsCountPerUser: Int = 0,
    val maxRadarTime: RadarTime = RadarTime(),
    val allowRepeatingRadars: Boolean = false
) : Parcelable
