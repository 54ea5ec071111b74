/*
 * Camera position (latitude, longitude, zoom) that can be parceled, so it survives Android bundle
 * save and restore.
 */
package online.lanvavex.app.widgets.map.model

import android.os.Parcel
import android.os.Parcelable

data class CameraInfo(
    val lat: Double,
    val lng: Double,
    val zoom: Double
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeDouble(zoom)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraInfo> {
        override fun createFromParcel(parcel: Parcel): CameraInfo {
            // Kotlin evaluates arguments left to right, so these reads follow the write order lat,
            // lng, zoom. Reordering either side would swap the fields.
            return CameraInfo(parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<CameraInfo?> {
            return arrayOfNulls(size)
        }
    }
}
