package online.lanvavex.app.DataModels

import java.util.Locale
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.widgets.CarCard.CarCardModel
import online.lanvavex.app.widgets.CarCard.CarTicket
import online.lanvavex.app.widgets.CarCard.CurrentRate
import online.lanvavex.app.widgets.CarCard.Overmileage
import online.lanvavex.app.widgets.CarCard.ValidFor
import online.lanvavex.app.widgets.CarCard.VehicleType

class CarDataToCarModelMapper {
    companion object{
        fun map(carData: CarData, info: BrandingInfo?, userData: UserData?): CarCardModel {
            val id = carData.id
            val header = "${carData.brand} ${carData.model}"
            val modelImageId = carData.modelImageId
            val fuelLevel = carData.fuelLevel ?: 0
            val regNumber = carData.regNumber
            // A non-empty modelType string takes priority over carModel.CarModelType; only "ES"
            // maps to SCOOTER, and any other string falls back to DEFAULT.
            val vehicleType = if (carData.modelType.isNotEmpty()) {
                KotlinUtils.log(carData.modelType)
                when (carData.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                KotlinUtils.log(carData.carModel.CarModelType.toString())
                // This when has no else branch, so it relies on CarModelType having exactly OTHER
                // and SCOOTER; adding a constant stops this from compiling.
                when (carData.carModel.CarModelType) {
                    CarModelType.OTHER -> VehicleType.DEFAULT
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                }
            }
            // With no branding info the card shows zero seconds of free reservation.
            val freeReservationTime = info?.settings?.freeBookSeconds ?: 0L
            val freeInspectionTime = 0L
            val licensePlateFormat =
                carData.licensePlateFormat ?: info?.i18n?.licencePlateFormat?.lowercase(Locale.getDefault()) ?: ""

            val lat = carData.lat
            val lon = carData.lon

            // Cards built from plain car data never carry a rate, a ticket or a selected ticket
            // id.
            val currentRate = null

            val currency = info?.currency ?: ""
            val currencyKm = info?.currencyKm ?: ""
            val currencyMin = info?.currencyMin ?: ""

            val carTicket = null
            val canStartEngine = carData.canStartEngine
            val accessLevel = userData?.accessLevel ?: ""
            return CarCardModel(
                id = id,
                header = header,
                modelImageId = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = vehicleType,
                freeReservationTime = freeReservationTime,
                freeInspectionTime = freeInspectionTime,
                freeInspectionTitle = "",
                licensePlateFormat = licensePlateFormat,
                lat = lat,
                lon = lon,
                currentRate = currentRate,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = carTicket,
                canStartEngine = canStartEngine,
                accessLevel = accessLevel
            )
        }

        fun map(
            order: OrderData,
            info: BrandingInfo?,
            orderState: OrderState,
            carTicketData: CarTicketData?,
            userData: UserData?
        ): CarCardModel {
            val car = order.car
            val id = car?.id ?: ""
            // If car is null, the header reads "null null" because string templates print null
            // literally.
            val header = "${car?.brand} ${car?.model}"
            val modelImageId = car?.modelImageId ?: ""
            val fuelLevel = car?.fuelLevel ?: 0
            val regNumber = car?.regNumber ?: ""
            // isNullOrEmpty is called on a nullable receiver, so a missing car counts as empty and
            // falls through to carModel.
            val vehicleType = if (!car?.modelType.isNullOrEmpty()) {
                when (car?.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                when (car?.carModel?.CarModelType) {
                    CarModelType.OTHER -> VehicleType.DEFAULT
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            }
            val freeReservationTime =
                order.freeBookSeconds ?: info?.settings?.freeBookSeconds ?: 0L
            val freeInspectionTime = order.freeInspectSeconds
            val licensePlateFormat = info?.i18n?.licencePlateFormat?.lowercase(Locale.getDefault()) ?: ""

            val lat = car?.lat ?: 0.0
            val lon = car?.lon ?: 0.0

            val currentRate = CurrentRate(
                rate = order.rate,
                overmileage = order.run {
                    Overmileage(
                        overmileageKms = overrunForCurrentOrderInKm,
                        overmileageRate = overrunCostValue
                    )
                },
                lockParameters = car?.lockParameters
            )

            val currency = info?.currency ?: ""
            val currencyKm = info?.currencyKm ?: ""
            val currencyMin = info?.currencyMin ?: ""

            val carTicket = carTicketData?.run {
                CarTicket(
                    overmileageCostPerKm = this.overrunCostPerKmInKops,
                    rateId = this.ratePackId,
                    includedRunInKm = this.runIncluded,
                    validFor = this.validFor.run {
                        ValidFor(
                            days = this.days,
                            hours = this.hours,
                            minutes = this.minutes,
                            seconds = this.seconds
                        )
                    },
                    freeInspectionTitle = ""
                )
            }
            // ratePackId takes priority over rateId; if both are null or empty the result is "",
            // so it is never null.
            val selectedTicketId = if (order.ratePackId.isNullOrEmpty()) {
                if (order.rateId.isNullOrEmpty()) "" else order.rateId
            } else {
                order.ratePackId
            }

            val canStartEngine = car?.canStartEngine ?: false

            val accessLevel = userData?.accessLevel ?: ""

            return CarCardModel(
                id = id,
                header = header,
                modelImageId = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = vehicleType,
                freeReservationTime = freeReservationTime,
                freeInspectionTime = freeInspectionTime,
                freeInspectionTitle = "",
                licensePlateFormat = licensePlateFormat,
                lat = lat,
                lon = lon,
                currentRate = currentRate,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = carTicket,
                selectedTicketId = selectedTicketId,
                canStartEngine = canStartEngine,
                accessLevel = accessLevel
            )
        }
    }
}
