package online.lanvavex.app.utils

/**
 * Google Pay request settings shared by the payment flow; the values are passed to the API as they
 * stand.
 */
object ConstantsGPay{
    /**
     * Environment used by the Google Pay API.
     */
    const val PAYMENTS_ENVIRONMENT = 1

    /**
     * The allowed networks to be requested from the API. If the user has cards from networks not
     * specified here in their account, these will not be offered for them to choose in the popup.
     *
     * @value #SUPPORTED_NETWORKS
     */
    val SUPPORTED_NETWORKS: List<Int> = listOf(
        5,
        4
    )

    /**
     * The Google Pay API may return cards on file on Google.com (PAN_ONLY) and/or a device token on
     * an Android device authenticated with a 3-D Secure cryptogram (CRYPTOGRAM_3DS).
     *
     * @value #SUPPORTED_METHODS
     */
    val SUPPORTED_METHODS: List<Int> = listOf(
        1,
        2
    )

    /**
     * Required by the Google Pay API
     *
     * @value #GATEWAY_TOKENIZATION_NAME
     */
    const val GATEWAY_TOKENIZATION_NAME = "cloudpayments"

    /**
     * Required by the Google Pay API
     *
     * @value #CURRENCY_CODE
     */
    const val CURRENCY_CODE = "RUB"
}
