/*
 * Holds one car's data. Most properties come in two spellings, a capitalized one and a lowercase
 * one. Each public getter returns the capitalized value if it is non-null, otherwise the lowercase
 * value, otherwise a fixed default. Brand and model names are also trimmed and given an uppercase
 * first letter.
 */
package online.lanvavex.app.DataModels

import java.util.Locale

/**
 * Because both spellings are separate constructor properties, data-class equality and copy() treat
 * them independently. For example, one instance with only Id = "a" and another with only id = "a"
 * are unequal, even though both return "a" from getId().
 */
data class CarData(private val Id: String? = null, private val id: String? = null,
                   val carsharing : String = "lanvavex",
                   private val Lat: Double? = null, private val lat: Double? = null,
                   private val Lon: Double? = null, private val lon: Double? = null,
                   private val Brand: String? = null, private val brand: String? = null,
                   private val Model: String? = null, private val model: String? = null,
                   private val Discount: Double? = null, private val discount: Double? = null,
                   private val FuelLevel: Int? = null, private val fuelLevel: Int? = null,
                   private val FuelDistance: Int? = null, private val fuelDistance: Int? = null,
                   private val Run: String? = null, private val run: String? = null,
                   private val RegNumber: String? = null, private val regNumber: String? = null,
                   private var Color: String? = null, private val color: String? = null,
                   private val TransmissionType: String? = null, private val transmissionType: String? = null,
                   val parking: String = "",
                   private val ModelImageId: String? = null, private val modelImageId: String? = null,
                   private val PartnerName: String? = null, private val partnerName: String? = null,
                   var isChecked: Boolean = true,
                   private val IsCharging: Boolean? = null, private val isCharging: Boolean? = null,
                   var count: Int = 0,
                   val modelType: String = "",
                   val lockParameters: LockParameters? = null,
                   val bluetooth: CarBluetoothSettings? = null,
                   val CarModel: CarModel = CarModel(),
                   private val canStartEngine: Boolean? = null, private val engineStarted: Boolean? = null,
                   val LicensePlateFormat: String? = null,
                   val Order: OrderInfoForTechnitian? = null,
                   val IsOnline: Boolean? = null,
                   val IsActive: Boolean? = null,
                   private val Azimuth: Int? = null, private val azimuth: Int? = null
                   ) {

    // Used only by getModel and getBrand to tidy display names. An empty or all-whitespace string
    // comes back as "".
    private fun String.trimCapitalize(): String {
        // The trim drops every character with a code at or below the space character, so leading
        // and trailing control characters go too, not just blanks.
        var s = this.trim { it <= ' ' }
        // Check empty string
        if (s.isNotEmpty()) {
            // Changes only the first character. For example, "  rio " becomes "Rio", while "x5"
            // stays "X5" and "BMW" is left unchanged.
            s = s.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                else it.toString()
            }
        }
        return s
    }

    fun getId(): String {
        // Returns "" when both spellings are null, so callers never receive null here.
        return Id ?: id ?: ""
    }

    fun getModel(): String {
        return (Model ?: model ?: "").trimCapitalize()
    }

    fun getBrand(): String {
        return (Brand ?: brand ?: "").trimCapitalize()
    }

    fun getFuelLevel(): Int? {
        return FuelLevel ?: fuelLevel
    }

    fun getFuelDistance(): Int? {
        return FuelDistance ?: fuelDistance
    }

    fun getRegNumber(): String {
        return RegNumber ?: regNumber ?: ""
    }

    fun getPartnerName(): String {
        return PartnerName ?: partnerName ?: ""
    }

    fun getColor(): String? {
        // Color is the only mutable spelling. After setColor, this getter returns the new value
        // even when color was also set.
        return Color ?: color
    }

    fun setColor(color: String) {
        Color = color
    }

    fun getTransmissionType(): String {
        return TransmissionType ?: transmissionType ?: ""
    }

    fun getRun(): String {
        return Run ?: run ?: ""
    }

    fun getDiscount(): Double {
        return Discount ?: discount ?: 0.0
    }

    fun getLat(): Double {
        // Returns -90.0 rather than 0.0 when neither latitude spelling is present.
        return Lat ?: lat ?: -90.0
    }

    fun getLon(): Double {
        return Lon ?: lon ?: 0.0
    }

    fun getIsCharging(): Boolean {
        return IsCharging ?: isCharging ?: false
    }

    fun getModelImageId(): String {
        return ModelImageId ?: modelImageId ?: ""
    }

    // This is false both when the discount is zero or negative and when neither discount spelling
    // is present, because getDiscount then yields 0.0.
    fun getHasDiscount(): Boolean {
        return getDiscount() > 0.0
    }

    // Reads a single spelling only and treats a missing value as false.
    fun getCanStartEngine(): Boolean {
        return canStartEngine ?: false
    }

    // Returns 0 when neither azimuth spelling is present.
    fun getAzimuth(): Int {
        return Azimuth ?: azimuth ?: 0
    }
}
