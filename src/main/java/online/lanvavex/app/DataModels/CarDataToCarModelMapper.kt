/*
 * Builds the car card widget's CarCardModel either from a single CarData or from an OrderData with
 * its car, ticket and rate. Both overloads are stateless companion functions and share the same
 * steps. The vehicle type comes from the string modelType first and falls back to the car model's
 * enum. Currency strings, plate format and access level come from BrandingInfo and UserData, and
 * fall back to empty strings. Only the order overload fills in the current rate, overmileage,
 * ticket and selected rate id.
 */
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
    companion object Companion_2 {
        /**
         * Maps a bare car with no order, so no rate or ticket is attached and inspection time is
         * zero.
         */
        fun map(carData: CarData, info: BrandingInfo?, userData: UserData?): CarCardModel {
            val id = carData.getId()
            val header = "${carData.getBrand()} ${carData.getModel()}"
            val modelImageId = carData.getModelImageId()
            // A missing fuel level becomes 0.
            val fuelLevel = carData.getFuelLevel() ?: 0
            val regNumber = carData.getRegNumber()
            // A non-empty modelType string takes priority: "ES" maps to SCOOTER, while "ICE" and
            // any unknown string map to DEFAULT.
            val vehicleType = if (carData.modelType.isNotEmpty()) {
                KotlinUtils.log(carData.modelType)
                when (carData.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                // This when has no else branch, so it must stay exhaustive; adding a value to
                // CarModelType needs a new branch here.
                KotlinUtils.log(carData.CarModel.CarModelType.toString())
                when (carData.CarModel.CarModelType) {
                    CarModelType.OTHER -> VehicleType.DEFAULT
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                }
            }
            // With no branding or settings, free booking time is 0 seconds.
            val freeReservationTime = info?.settings?.freeBookSeconds ?: 0L
            val freeInspectionTime = 0L
            // Uses the car's own plate format first, then the branding format lowercased with the
            // device locale, then an empty string.
            val licensePlateFormat =
                carData.LicensePlateFormat ?: info?.i18n?.licencePlateFormat?.lowercase(Locale.getDefault()) ?: ""

            val lat = carData.getLat()
            val lon = carData.getLon()

            // This overload passes no rate and no ticket, and it does not pass currentRateId, so
            // CarCardModel's default applies.
            val currentRate = null

            val currency = info?.getCurrency() ?: ""
            val currencyKm = info?.getCurrencyKm() ?: ""
            val currencyMin = info?.getCurrencyMin() ?: ""

            val carTicket = null
            val canStartEngine = carData.getCanStartEngine()
            // Without user data the access level is an empty string.
            val accessLevel = userData?.accessLevel ?: ""
            return CarCardModel(
                id = id,
                vehicleName = header,
                imageUrl = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = vehicleType,
                freeBookSeconds = freeReservationTime,
                freeInspectSeconds = freeInspectionTime,
                licencePlateCountry = licensePlateFormat,
                lat = lat,
                lng = lon,
                currentRate = currentRate,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = carTicket,
                canStartEngine = canStartEngine,
                userAccessLevel = accessLevel
            )
        }

        /**
         * Maps an order; order.car may be null, and then id and image become "", fuel 0,
         * coordinates 0.0 and canStartEngine false.
         */
        fun map(
            order: OrderData,
            info: BrandingInfo?,
            orderState: OrderState,
            carTicketData: CarTicketData?,
            userData: UserData?
        ): CarCardModel {
            val car = order.car
            val id = car?.getId() ?: ""
            val header = "${car?.getBrand()} ${car?.getModel()}"
            val modelImageId = car?.getModelImageId() ?: ""
            val fuelLevel = car?.getFuelLevel() ?: 0
            val regNumber = car?.getRegNumber() ?: ""
            // With no car, or an empty modelType, control goes to the enum branch, whose else also
            // yields DEFAULT when the car or its model is null.
            val vehicleType = if (!car?.modelType.isNullOrEmpty()) {
                when (car?.modelType) {
                    "ICE" -> VehicleType.DEFAULT
                    "ES" -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            } else {
                when (car?.CarModel?.CarModelType) {
                    CarModelType.OTHER -> VehicleType.DEFAULT
                    CarModelType.SCOOTER -> VehicleType.SCOOTER
                    else -> VehicleType.DEFAULT
                }
            }
            // The order's own free booking time wins over the branding setting. For example, if
            // the order value is null and the setting is 900, the result is 900; if both are null,
            // it is 0.
            val freeReservationTime =
                order.freeBookSeconds ?: info?.settings?.freeBookSeconds ?: 0L
            val freeInspectionTime = order.freeInspectSeconds.toLong()
            // Unlike the car-only overload, this ignores the car's LicensePlateFormat and reads
            // only the branding format.
            val licensePlateFormat = info?.i18n?.licencePlateFormat?.lowercase(Locale.getDefault()) ?: ""

            val lat = car?.getLat() ?: 0.0
            val lon = car?.getLon() ?: 0.0

            // Combines the order's rate, its overrun distance and cost, and the car's lock
            // parameters, which are null when there is no car.
            val currentRate = CurrentRate(
                currentRate = order.rate,
                overmileage = order.run {
                    Overmileage(
                        distance = overrunForCurrentOrderInKm,
                        cost = overrunCostValue
                    )
                },
                lockParameters = car?.lockParameters
            )

            val currency = info?.getCurrency() ?: ""
            val currencyKm = info?.getCurrencyKm() ?: ""
            val currencyMin = info?.getCurrencyMin() ?: ""

            // A ticket is built only when ticket data is given; validFor is copied field by field,
            // and validUntil is turned into text with toString.
            val carTicket = carTicketData?.run {
                CarTicket(
                    overrunCostPerKmInKops = this.overrunCostPerKmInKops,
                    ratePackId = this.ratePackId,
                    runIncluded = this.runIncluded,
                    validFor = this.validFor.run {
                        ValidFor(
                            days = this.days,
                            hours = this.hours,
                            minutes = this.minutes,
                            seconds = this.seconds
                        )
                    },
                    validUntil = this.validUntil.toString()
                )
            }
            // Prefers ratePackId, then rateId, else "". For example, if ratePackId is "" and
            // rateId is "r1", the result is "r1".
            val selectedTicketId = if (order.ratePackId.isNullOrEmpty()) {
                if (order.rateId.isNullOrEmpty()) "" else order.rateId
            } else {
                order.ratePackId
            }

            val canStartEngine = car?.getCanStartEngine() ?: false

            val accessLevel = userData?.accessLevel ?: ""

            // Unlike the car-only overload, this passes currentRateId, set to the selected pack or
            // rate id.
            return CarCardModel(
                id = id,
                vehicleName = header,
                imageUrl = modelImageId,
                fuelLevel = fuelLevel,
                regNumber = regNumber,
                vehicleType = vehicleType,
                freeBookSeconds = freeReservationTime,
                freeInspectSeconds = freeInspectionTime,
                licencePlateCountry = licensePlateFormat,
                lat = lat,
                lng = lon,
                currentRate = currentRate,
                currency = currency,
                currencyKm = currencyKm,
                currencyMin = currencyMin,
                carTicket = carTicket,
                currentRateId = selectedTicketId,
                canStartEngine = canStartEngine,
                userAccessLevel = accessLevel
            )
        }
    }
}
