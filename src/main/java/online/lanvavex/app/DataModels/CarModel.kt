/*
 * Holds a car model's catalogue data, with defaults for every field so that a partly filled
 * instance can still be built.
 */
package online.lanvavex.app.DataModels

data class CarModel(
    val Brand: String = "",
    val CarModelType: CarModelType = online.lanvavex.app.DataModels.CarModelType.OTHER,
    val Id: String = "",
    val IsElectricVehicle: Boolean = false,
    private val ModelImageId: String? = null,
    private val modelImageId: String? = null,
    val ModelName: String = "",
    val SeatsNumber: Int = 0,
    val TankCapacity: Double = 0.0,
    val TransmissionType: Int = 0
){
    // Prefers ModelImageId, then modelImageId, else an empty string.
    fun getModelImageId(): String {
        return ModelImageId ?: modelImageId ?: ""
    }
}
