/*
 * Immutable snapshot of an order's state, costs, timers and optional car and ticket, with a
 * default for every field so copy() can change just a few.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.data.repository.OrderState

data class OrderData(
    val state: OrderState = OrderState.Inspect,
    val stateDuration: Int = -1,
    val rate: String = "",
    val totalCost: String = "",
    val freeBookSeconds: Long? = null,
    val freeInspectSeconds: Int = 0,
    val overrunPriceFor1Km: String = "0,0",
    val overrunCost: String = "0",
    val car: CarData? = null,
    val overrunCostValue: Int = 0,
    val overrunForCurrentOrderInKm: Int = 0,
    val rateId: String? = null,
    val ratePackId: String? = null,
    val selectedRatePackId: String? = null,
    val carTicket: CarTicketData? = null,
)
