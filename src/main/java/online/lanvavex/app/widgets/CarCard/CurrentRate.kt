/*
 * Current tariff as a string defaulting to "0.0", with optional overmileage and lock data.
 */
package online.lanvavex.app.widgets.CarCard

import online.lanvavex.app.DataModels.LockParameters

data class CurrentRate(
    val currentRate: String = "0.0",
    val overmileage: Overmileage? = null,
    val lockParameters: LockParameters? = null,
)
