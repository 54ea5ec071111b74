/*
 * Describes one gallery image and writes it to and reads it from an Android Parcel field by field,
 * so it can travel between components.
 */
package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

data class GalleryImage(
    val url: String = "",
    val original: Boolean = false,
    val order: Int = 0,
    val creationDate: String = "",
    val troubleType: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // The boolean is stored as the int 1 or 0, and createFromParcel turns any non-zero int
        // back into true.
        parcel.writeInt(if (original) 1 else 0)
        parcel.writeInt(order)
        parcel.writeString(creationDate)
        parcel.writeString(troubleType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GalleryImage> {
        override fun createFromParcel(parcel: Parcel): GalleryImage {
            // Fields are read in the same order writeToParcel wrote them; the !! on each string
            // holds because the three String fields are non-null when written.
            return GalleryImage(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GalleryImage?> {
            return arrayOfNulls(size)
        }
    }
}
