/*
 * Card request body sent as a Payload; the payment system defaults to cloudpayments.
 */
package online.lanvavex.app.DataModels.addbankcard

import online.lanvavex.app.data.net.BackendServiceKt.Payload

data class CardBody(
    val HolderName: String,
    val Data: String,
    val PaymentSystemName: String = "cloudpayments",
) : Payload
