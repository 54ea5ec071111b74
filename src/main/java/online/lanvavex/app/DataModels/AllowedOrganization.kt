package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

data class AllowedOrganization(
    val id: String = "",
    val name: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AllowedOrganization> =
            object : Parcelable.Creator<AllowedOrganization> {
                // readString returns a nullable value; a null read falls back to the
                // empty default of the non-null String parameters.
                override fun createFromParcel(parcel: Parcel): AllowedOrganization =
                    AllowedOrganization(parcel.readString() ?: "", parcel.readString() ?: "")
                override fun newArray(size: Int): Array<AllowedOrganization?> =
                    arrayOfNulls(size)
            }
    }
}
