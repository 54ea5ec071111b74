/*
 * Holds a rent's cost and usage totals, mostly whole kops as Int, and moves them between Android
 * components as a Parcelable or builds them from JSON. writeToParcel and CREATOR must handle the
 * same fields in the same order, because a parcel stores values by position, not by name.
 */
package online.lanvavex.app.DataModels

import android.os.Parcel
import android.os.Parcelable

class RentReport(
    val bonusesUsedInKops: Int = 0,
    val driveMinutes: Int = 0,
    val parkMinutes: Int = 0,
    val totalInKops: Int = 0,
    val totalToPay: Int = 0,
    val overrunCost: Int = 0,
    val overrun: Float = 0.0f,
    val totalOrdersCount: Int = 0,
    val startedOrdersCount: Int = 0,
    val totalRun: Float = 0.0f,
    val driveTotalInKops: Int = 0,
    val parkTotalInKops: Int = 0,
    var chooseRatesCostInKops: Int = 0,
    var ratePacksSumInKops: Int = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, so adding or reordering one here needs the same
     * change in createFromParcel, or every later value lands in the wrong field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(bonusesUsedInKops)
        out.writeInt(driveMinutes)
        out.writeInt(parkMinutes)
        out.writeInt(totalInKops)
        out.writeInt(totalToPay)
        out.writeInt(overrunCost)
        out.writeFloat(overrun)
        out.writeInt(totalOrdersCount)
        out.writeInt(startedOrdersCount)
        out.writeFloat(totalRun)
        out.writeInt(driveTotalInKops)
        out.writeInt(parkTotalInKops)
        out.writeInt(chooseRatesCostInKops)
        out.writeInt(ratePacksSumInKops)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RentReport> = object : Parcelable.Creator<RentReport> {
            override fun createFromParcel(parcel: Parcel): RentReport {
                // Arguments are read by position: the two readFloat calls in the 7th and 10th
                // slots match overrun and totalRun, so this order must mirror writeToParcel
                // exactly.
                return RentReport(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<RentReport?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Parses JSON with the Gson instance shared through CarBookingResponseData, matching keys
         * to property names; a null response gives null.
         */
        fun map(response: String?) =
            CarBookingResponseData.gson.fromJson(response, RentReport::class.java)
    }
}
