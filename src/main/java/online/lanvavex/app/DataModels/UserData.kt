/*
 * Holds a user's account profile and derives two things from it. It reports debt from the two
 * balance strings. It picks the current order by matching the car selected in the map presenter,
 * which it reaches through the Injector singleton.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.presentation.di.Injector

/**
 * Every field has a default, so an instance can be built with no arguments; currentOrganization
 * and selectedRatePackId stay mutable.
 */
data class UserData(
    @JvmField val id: String = "",
    @JvmField val customerIsBlocked: Boolean = false,
    @JvmField val customersBalance: String = "",
    @JvmField val cashBalance: String? = null,
    @JvmField val phoneNumber: String = "",
    @JvmField val email: String = "",
    @JvmField val hasBankCard: Boolean = false,
    @JvmField val isValidatedBySecurity: Boolean = false,
    @JvmField val freeInspectSeconds: Int = 0,
    @JvmField val name: String = "",
    @JvmField val firstName: String = "",
    @JvmField val surname: String = "",
    @JvmField val orders: List<OrderData> = listOf(),
    @JvmField val promoCode: String = "",
    @JvmField val accessLevel: String = "",
    val useRatesMultipliers: Boolean = false,
    var currentOrganization: AllowedOrganization? = null,
    @JvmField val ratesMultipliers: List<RateMultiplier> = listOf(),
    val allowedOrganizations: List<AllowedOrganization> = listOf(),
    @JvmField val needUploadDocuments: Boolean = false,
    val carRadars: List<UserCarRadar> = listOf(),
    var selectedRatePackId: String? = null,
    val fcmId: String? = null,
    @JvmField val ridesCount: Int? = null,
    @JvmField val totalRun: Int? = null,
    @JvmField val ordersTotalTime: String? = "",
    @JvmField val ordersTotalCost: Float? = 0f,
    @JvmField val notifications: List<UserNotification> = listOf(),
    val askForSelfie: Boolean = false,
    val isInsuranceEnabled: Boolean = false,
    val magicButton: MagicButton? = null,
    val freeBookSeconds: Long? = null,
){
    // For example, cashBalance "-3,5" parses to -3.5, which counts as debt; a null cashBalance
    // counts as 0.0.
    val hasDebt: Boolean
        get() = getCustomersBalance() < 0 || getCashBalance() < 0

    fun getCustomersBalance(): Double = customersBalance.toDouble()

    // '/' and ',' are treated as the decimal separator
    fun getCashBalance(): Double = cashBalance?.replace("/",".")?.replace(",",".")?.toDouble() ?: 0.0

    fun getOrder(): OrderData? {
        if(orders.isEmpty()) return null

        val selectedCar = Injector.getInstance().provideMapComponent().getMapPresenter().selectedCar
        // With no car selected, the first order is used.
        if(selectedCar == null) return orders.firstOrNull()

        // With a car selected, only an order whose car id matches is returned, so this yields null
        // even when orders exist.
        return orders.firstOrNull { it.car?.getId() == selectedCar.getId() }
    }
    // Null whenever getOrder finds no order.
    fun getCarTicket(): CarTicketData? = getOrder()?.carTicket
}
