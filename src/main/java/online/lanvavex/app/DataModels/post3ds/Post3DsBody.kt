/*
 * Payload carrying a transaction id and PaRes; payment system defaults to "cloudpayments".
 */
package online.lanvavex.app.DataModels.post3ds

import online.lanvavex.app.data.net.BackendServiceKt.Payload

class Post3DsBody(val TransactionId: String, val PaRes: String, val PaymentSystemName: String = "cloudpayments") :
    Payload
