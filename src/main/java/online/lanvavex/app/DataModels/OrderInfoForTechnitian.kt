/*
 * Exposes an order stage that is fixed to Inspect and never changes.
 */
package online.lanvavex.app.DataModels

import online.lanvavex.app.data.repository.OrderState

class OrderInfoForTechnitian {
    private val OrderStage = OrderState.Inspect

    fun getOrderStage(): OrderState {
        return OrderStage
    }
}
