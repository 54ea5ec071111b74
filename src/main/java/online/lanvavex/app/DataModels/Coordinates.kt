/*
 * Holds a latitude and longitude pair, both 0.0 by default, and writes it to and reads it from an
 * Android Parcel so it can pass between components.
 */
package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

data class Coordinates (@JvmField val latitude:Double = 0.0, @JvmField val longitude:Double = 0.0):
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Coordinates> {
        override fun createFromParcel(parcel: Parcel): Coordinates {
            // Kotlin evaluates the arguments left to right, so latitude is read first and
            // longitude second, matching writeToParcel; swapping either side would swap the
            // values.
            return Coordinates(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Coordinates?> {
            return arrayOfNulls(size)
        }
    }
}
