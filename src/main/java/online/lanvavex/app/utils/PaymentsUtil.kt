package online.lanvavex.app.utils

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.CardRequirements
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.TransactionInfo
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Builds the Google Pay requests of the bank cards screen from the settings in ConstantsGPay; the
 * card token is made for the payment gateway, not for a charge.
 */
object PaymentsUtil {

    /**
     * Micro-units per currency unit. 1000000.0 is exact as a double, so the divisor is exactly
     * 10^6.
     */
    private val MICROS = BigDecimal(1000000.0)

    fun createPaymentsClient(activity: Activity): PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(ConstantsGPay.PAYMENTS_ENVIRONMENT)
            .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    /**
     * Completes with true when the user can pay with one of the supported methods and networks.
     */
    fun isReadyToPay(client: PaymentsClient): Task<Boolean> {
        val request = IsReadyToPayRequest.newBuilder()
            .addAllowedPaymentMethods(ConstantsGPay.SUPPORTED_METHODS)
            .addAllowedCardNetworks(ConstantsGPay.SUPPORTED_NETWORKS)
            .build()
        return client.isReadyToPay(request)
    }

    /**
     * A final price in the currency of ConstantsGPay; the price is a decimal string such as "0.00".
     */
    fun createTransaction(price: String): TransactionInfo {
        // The status is final: the price the user confirms is the price charged.
        return TransactionInfo.newBuilder()
            .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
            .setTotalPrice(price)
            .setCurrencyCode(ConstantsGPay.CURRENCY_CODE)
            .build()
    }

    /**
     * The token is made for the gateway named in ConstantsGPay, with the given gateway merchant id.
     */
    fun createPaymentDataRequest(transactionInfo: TransactionInfo, gatewayMerchantId: String): PaymentDataRequest {
        // Gateway tokenization: the token is made for the named gateway to process, with this
        // merchant id as its account.
        val tokenizationParameters = PaymentMethodTokenizationParameters.newBuilder()
            .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
            .addParameter("gateway", ConstantsGPay.GATEWAY_TOKENIZATION_NAME)
            .addParameter("gatewayMerchantId", gatewayMerchantId)
            .build()
        return PaymentDataRequest.newBuilder()
            .setTransactionInfo(transactionInfo)
            .addAllowedPaymentMethods(ConstantsGPay.SUPPORTED_METHODS)
            .setCardRequirements(
                CardRequirements.newBuilder()
                    .addAllowedCardNetworks(ConstantsGPay.SUPPORTED_NETWORKS)
                    .build()
            )
            .setPaymentMethodTokenizationParameters(tokenizationParameters)
            .build()
    }

    /**
     * Micros to a price string with two decimals, e.g. 1 micro is "0.00" and 1500000 is "1.50".
     */
    fun microsToString(micros: Long): String {
        // Division by 10^6 always terminates, so divide() without a scale cannot throw. HALF_EVEN
        // rounds 5000 micros (0.005) to "0.00" and 15000 (0.015) to "0.02".
        return BigDecimal(micros).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString()
    }
}
