/*
 * Ties a car ticket to a rate pack, with run allowance and validity.
 */
package online.lanvavex.app.widgets.CarCard

data class CarTicket(val overrunCostPerKmInKops: Int, val ratePackId: String, val runIncluded: Int, val validFor: ValidFor, val validUntil: String)
