/*
 * Display state for one vehicle card. All fields have defaults except userAccessLevel.
 */
package online.lanvavex.app.widgets.CarCard

/**
 * userAccessLevel is the only var and has no default, so every construction must pass it, and it
 * can change after creation.
 */
data class CarCardModel(
    val id: String = "",
    val vehicleName: String = "",
    val imageUrl: String = "",
    val fuelLevel: Int = 0,
    val regNumber: String = "",
    val vehicleType: VehicleType = VehicleType.DEFAULT,
    val freeBookSeconds: Long? = null,
    val freeInspectSeconds: Long = 0,
    val directionAddress: String = "",
    val licencePlateCountry: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val currentRate: CurrentRate? = null,
    val currency: String = "",
    val currencyKm: String = "",
    val currencyMin: String = "",
    val carTicket: CarTicket? = null,
    val currentRateId: String = "",
    val canStartEngine: Boolean = false,
    var userAccessLevel: String,
)
