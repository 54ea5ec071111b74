/*
 * Holds a card result string plus optional 3-D Secure redirect data; every field is nullable.
 */
package online.lanvavex.app.DataModels.addbankcard

data class CardResponse @JvmOverloads constructor(
    val result: String? = null,
    val redirect3DS: Redirect3DS? = null
) {
    /**
     * 3-D Secure redirect fields; any that are absent stay null.
     */
    data class Redirect3DS @JvmOverloads constructor(
        val acsUrl: String? = null,
        val paReq: String? = null,
        val termUrl: String? = null,
        val mD: String? = null
    )
}
