/*
 * Collects a bank card's number, expiry, CVV and holder name, turns the card into a cryptogram
 * with the CloudPayments SDK using the publicId taken from the payment page URI, and sends it to
 * the backend. Other screens start it through nativeLaunched, which starts it for a result.
 * onCreate sets up input masking, and onStart wires up field validation and the submit button.
 * When the backend's response carries an acsUrl, a 3DS dialog opens, and its listener callbacks
 * post the 3DS result back. Subscriptions made in onCreate go into createDisposable, and those
 * made in onStart go into startDisposable.
 */
package online.lanvavex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.StringRes

import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.jakewharton.rxbinding2.widget.editorActions
import com.jakewharton.rxbinding2.widget.textChanges

import io.reactivex.Single
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.activity_attach_bank_card.*

import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.DataModels.addbankcard.CardBody
import online.lanvavex.app.DataModels.addbankcard.CardResponse
import online.lanvavex.app.DataModels.post3ds.Post3DsBody
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.widgets.RoundedProgressDialog

import ru.cloudpayments.sdk.cp_card.CPCard
import ru.cloudpayments.sdk.three_ds.ThreeDSDialogListener
import ru.cloudpayments.sdk.three_ds.ThreeDsDialogFragment

class AttachBankCardActivity : BaseLanvavexActivity(), ThreeDSDialogListener {

    /**
     * Ties one input to its validation. value is a lambda, so it reads the field's current text
     * each time it is called, and message is the error shown when valid rejects that text.
     */
    private class ValidationData(
                val field: EditText,
                val value: () -> String,
                val valid: (String) -> Boolean,
                @StringRes
                val message: Int
    ) {

    }

    companion object {

        private const val KEY_PAYMENT_PAGE_URI = "paymentPageUri"

        private const val TAG_3DS = "3ds"

        /**
         * Starts this activity only when the config's cpApi flag is set and the URI contains
         * "cloudpayments". Returning false tells the caller to handle the payment page some other
         * way.
         */
        fun nativeLaunched(activity: Activity, paymentPageUri: String): Boolean {
            if (Injector.getInstance().provideConfigComponent().configRepository.cpApi && paymentPageUri.contains("cloudpayments")) {
                activity.startActivityForResult(newIntent(paymentPageUri), Constants.REQUEST_ATTACH_BANK_CARD_CODE)
                return true
            }
            return false
        }

        private fun newIntent(paymentPageUri: String): Intent {
            val intent = Intent(LanvaVexApplication.getInstance(), AttachBankCardActivity::class.java)
            intent.putExtra(KEY_PAYMENT_PAGE_URI, paymentPageUri)
            return intent
        }

    }

    /**
     * Resolved on first use. The !! throws if the config component has no backend service.
     */
    private val backendService: RestApi by lazy {
        Injector.getInstance().provideConfigComponent().backendService!!
    }

    private lateinit var paymentPageUri: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When shouldAbort is true, nothing below runs, so the layout and paymentPageUri are never
        // set.
        if (shouldAbort()) {
            return
        }

        requestPortrait()

        setContentView(R.layout.activity_attach_bank_card)
        // newIntent always puts this extra, so a missing extra means the activity was started some
        // other way, and the !! throws.
        paymentPageUri = intent.getStringExtra(KEY_PAYMENT_PAGE_URI)!!

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.add_a_card)
        toolbar.setNavigationOnClickListener { finish() }

        // Keeps at most 16 digits and inserts spaces from the highest index down, so an earlier
        // insert never shifts a later one. For example, 8 digits "41111111" only pass the length >
        // 4 check, giving "4111 1111".
        format(attachBankCardNumber, 16, listOf(12 to ' ', 8 to ' ', 4 to ' '))
        // For example, "1225" becomes "12/25", while "12" stays as it is because its length is not
        // greater than 2.
        format(attachBankCardExpiration, 4, listOf(2 to '/'))

        // The predicate returns true, so every editor action on the CVV field is consumed and just
        // hides the keyboard.
        attachBankCardCvv.editorActions(Predicate {
            val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(attachBankCardCvv.windowToken, 0)
            true
        }).subscribe().addTo(createDisposable)
    }

    private fun format(field: EditText, maxDigits: Int, spaces: List<Pair<Int, Char>>) {
        // Reformats the text after each edit. Calling setText fires this handler again, but the
        // second pass produces the same string, and takeIf stops it there.
        field.afterTextChangeEvents().subscribe { event ->
            val editable = event.editable()
            val text = editable?.toString() ?: ""
            val digits = text.digits().take(maxDigits)
            val builder = StringBuilder(digits)
            spaces.forEach { p ->
                if (builder.length > p.first) {
                    builder.insert(p.first, p.second)
                }
            }
            builder.toString().takeIf { it != text }?.let { formattedText ->
                val position = field.selectionStart
                field.setText(formattedText)
                // If the cursor was at the end of the old text it moves to the end of the new
                // text. Otherwise it keeps its old index, which may sit one place off after a
                // separator is inserted.
                val newPosition = if (position == text.length) {
                    formattedText.length
                } else {
                    position
                }
                field.setSelection(newPosition)
            }
        }.addTo(createDisposable)
    }

    private fun String.digits(): String {
        return this.filter { it.isDigit() }
    }

    private fun getNumber(): String {
        return attachBankCardNumber.text.toString().digits()
    }

    private fun getExpiration(): String {
        return attachBankCardExpiration.text.toString().digits()
    }

    private fun getCvv(): String {
        return attachBankCardCvv.text.toString()
    }

    private fun getName(): String {
        return attachBankCardName.text.toString()
    }

    private fun isValidNumber(number: String): Boolean {
        return CPCard.isValidNumber(number)
    }

    private fun isValidExpiration(expiration: String): Boolean {
        // The length check comes before toInt through &&, so substring(0, 2) only runs on exactly
        // four digits, and the month must be 01 to 12.
        return CPCard.isValidExpDate(expiration) && expiration.length == 4 && expiration.substring(0, 2).toInt() in 1..12
    }

    private fun isValidCvv(cvv: String): Boolean {
        // Only the length is checked. getCvv does not strip non-digits.
        return cvv.length in 3..4
    }

    private fun isValidName(name: String): Boolean {
        return name.isNotEmpty()
    }

    override fun onStart() {
        super.onStart()

        val numberData = ValidationData(attachBankCardNumber, { getNumber() }, { isValidNumber(it) }, R.string.please_enter_16_digits)
        val expirationData = ValidationData(attachBankCardExpiration, { getExpiration() }, { isValidExpiration(it) }, R.string.please_enter_date)
        val cvvData = ValidationData(attachBankCardCvv, { getCvv() }, { isValidCvv(it) }, R.string.please_enter_3_or_4_digits)
        val nameData = ValidationData(attachBankCardName, { getName() }, { isValidName(it) }, R.string.please_enter_a_name)
        val datas = listOf(numberData, expirationData, cvvData, nameData)

        // These subscriptions only clear an error once the field becomes valid. Errors are set
        // only on a button click.
        datas.forEach { data ->
            val field = data.field
            field.textChanges().subscribe {
                if (data.valid(data.value())) {
                    field.error = null
                }
            }.addTo(startDisposable)
        }

        // flatMapSingle keeps the click stream alive. An invalid click maps to Single.never, which
        // emits nothing, so later clicks are still handled.
        attachBankCardButton.loggedClicks().flatMapSingle {
            val number = getNumber()
            val expiration = getExpiration()
            val cvv = getCvv()
            val name = getName()

            // Every field is checked without stopping at the first failure, so each invalid field
            // shows its own error.
            var invalid = false
            datas.forEach { data ->
                if (!data.valid(data.value())) {
                    invalid = true
                    data.field.error = getString(data.message)
                }
            }

            if (invalid) {
                Single.never<BackendServiceKt.Result<CardResponse>>()
            } else {
                // Needs "publicId=" followed by a value, ending at '&' or the end, in paymentPageUri. If
                // it is absent, find returns null and the !! throws outside the try below.
                val publicId =
                    Regex("publicId=([^&]+)").find(paymentPageUri)!!.groupValues[1]
                // Any exception while building the card or its cryptogram is shown as an error on
                // the card-number field, and no request is sent.
                try {
                    val card = CPCard(number, expiration, cvv)
                    val cardCryptogramPacket = card.cardCryptogram(publicId)
                    val cardBody = CardBody(name, cardCryptogramPacket)
                    // progress shows a dialog while the request runs.
                    backendService.addBankCard(cardBody).progress(this)
                } catch (e: Exception) {
                    numberData.field.error = getString(numberData.message)
                    Single.never<BackendServiceKt.Result<CardResponse>>()
                }
            }
        }.subscribe {
            Log.e("asdf", "AttachBankCardActivity.addBankCard $it")
            when (it) {
                is BackendServiceKt.Result.Success -> {
                    // A response with a missing or empty acsUrl shows card_already_added and
                    // closes the screen. Otherwise mD and paReq must be present, or the !! throws.
                    val redirect3DS = it.response.redirect3DS
                    val acsUrl = redirect3DS?.acsUrl
                    if (acsUrl.isNullOrEmpty()) {
                        Toast.makeText(this@AttachBankCardActivity, R.string.card_already_added, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        MyFragment.newInstance(
                            acsUrl,
                            redirect3DS.mD!!,
                            redirect3DS.paReq!!
                        ).show(fragmentManager, TAG_3DS)
                    }
                }
                is BackendServiceKt.Result.Error<*> -> {
                    toast(it)
                }
            }
        }.addTo(startDisposable)

    }

    class MyFragment : ThreeDsDialogFragment() {
        companion object {

            /**
             * Copies the arguments bundle built by the SDK's own factory, so the subclass opens
             * with the same acsUrl, mD and paReq.
             */
            fun newInstance(acsUrl: String, md: String, paReq: String): MyFragment {
                val fragment = MyFragment()
                fragment.arguments = ThreeDsDialogFragment.newInstance(acsUrl, md, paReq).arguments
                return fragment
            }

        }

        /**
         * При нажатии на поле ввода страница трижды прокручивается вниз с интервалом в полсекунды.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Assumes the SDK's view contains a WebView with id web_view_three_ds.
            val v = super.onCreateView(inflater, container, savedInstanceState)!!
            v.setFitsSystemWindows(true)
            val webView = v.findViewById<WebView>(R.id.web_view_three_ds)
            // Returning false lets the WebView still handle the touch itself. The delayed scrolls
            // are only queued when the hit test reports an editable element.
            webView.setOnTouchListener { _, _ ->
                if (webView.getHitTestResult().getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    // Handler() binds to the current thread's looper. Touch listeners run on the
                    // main thread, so the scrolls do too.
                    Handler().postDelayed({ webView.pageDown(true) }, 500)
                    Handler().postDelayed({ webView.pageDown(true) }, 1000)
                    Handler().postDelayed({ webView.pageDown(true) }, 1500)
                }
                false
            }
            return v
        }

    }

    /**
     * Falls back to the generic unknown_error text when the error has no message.
     */
    private fun toast(it: BackendServiceKt.Result.Error<*>) {
        Toast.makeText(this@AttachBankCardActivity, it.message ?: getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Each call creates its own dialog. doOnSubscribe shows it, and doFinally dismisses it on
     * success, on error or on disposal.
     */
    private fun <T : Any> Single<T>.progress(context: Context): Single<T> {
        val progressDialog = RoundedProgressDialog(context)
        return doOnSubscribe {
            progressDialog.show()
        }.doFinally {
            progressDialog.dismiss()
        }
    }

    /**
     * The failure is logged and a generic toast is shown, but the activity stays open so the user
     * can try again.
     */
    override fun onAuthorizationFailed(errorCode: String?) {
        ApplicationDebugLogger.logLine("3DS authorization failed: $errorCode")
        Toast.makeText(
            this, R.string.unknown_error,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Sends the md and paRes returned by the 3DS page to the backend. Success closes the activity,
     * and an error only shows a toast.
     */
    override fun onAuthorizationCompleted(md: String, paRes: String) {
        backendService.post3Ds(Post3DsBody(md, paRes)).progress(this).subscribe { result ->
            Log.e("asdf", "AttachBankCardActivity.onAuthorizationCompleted $result")
            when (result) {
                is BackendServiceKt.Result.Success -> {
                    finish()
                }
                is BackendServiceKt.Result.Error<*> -> {
                    toast(result)
                }
            }
        }.addTo(createDisposable)
    }

    override fun finish() {
        // While isAdded is false, the cancel result code is set before the activity closes.
        if (!isAdded) {
            setResult(Constants.RESULT_ATTACH_BANK_CARD_CANCEL_CODE)
            super.finish()
        } else {
            isAdded = true
            super.finish()
        }
    }

    /**
     * Read by finish to decide whether to report the cancel result. In the code here it is
     * assigned only inside finish itself.
     */
    private var isAdded = false

}
