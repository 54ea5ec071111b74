/*
 * Activity screen where the user enters a voucher code and activates it, while VoucherPresenter
 * decides what happens. Text edits, the keyboard Done action and either activate button are
 * forwarded to the presenter. The presenter calls back through the VoucherView methods here to
 * fill the field, toggle the loading dialog, show success or error dialogs, flag invalid input and
 * log the activation to analytics.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.facebook.appevents.AppEventsLogger
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.yandex.metrica.YandexMetrica

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge

import kotlinx.android.synthetic.main.activity_voucher.*

import online.lanvavex.app.DataModels.VoucherActivationResult
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.VoucherPresenter
import online.lanvavex.app.presentation.view.VoucherView
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.RoundedProgressDialog

class VoucherActivity : BaseLanvavexMvpActivity(), VoucherView{

    /**
     * Lazy, so the application component is only looked up when the first click is logged.
     */
    private val analyticsAggregator: AnalyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().getAnalyticAggregator()
    }

    /**
     * Created on the first showLoading(true) and reused after that.
     */
    private var loadingDialog: RoundedProgressDialog? = null

    @InjectPresenter
    lateinit var voucherPresenter: VoucherPresenter


    /**
     * Moxy reaches this through the generated binder when it needs a new presenter instance; the
     * !! throws if the session component returns null.
     */
    @ProvidePresenter
    fun provideVoucherPresenter(): VoucherPresenter =
            Injector.getInstance().provideSessionComponent().getVoucherPresenter()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When shouldAbort reports true, the rest of setup is skipped, so the layout is never
        // inflated and the presenter is never attached.
        if (shouldAbort()) return

        setContentView(R.layout.activity_voucher)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar just above having installed the toolbar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The mask accepts nine digits shown as three dash-separated groups, and extractedValue
        // carries only the digits: typing 123456789 displays 123-456-789 and passes "123456789".
        val voucherInputListener = MaskedTextChangedListener("[000]-[000]-[000]", true, voucherEditText, null, object: MaskedTextChangedListener.ValueListener {
            override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
                // The inline error is cleared only once the mask is full, so a partly typed code
                // keeps the error set by showInvalidVoucherInputError.
                if (voucherInputLayout.isErrorEnabled && maskFilled) {
                    voucherInputLayout.isErrorEnabled = false
                    voucherInputLayout.error = null
                }

                voucherPresenter.onVoucherValueChanged(extractedValue)
            }
        })
        // The same listener is registered as both text watcher and focus listener, and its
        // placeholder becomes the hint.
        voucherEditText.addTextChangedListener(voucherInputListener)
        voucherEditText.onFocusChangeListener = voucherInputListener
        voucherEditText.hint = voucherInputListener.placeholder()

        // Done on the keyboard activates just like the buttons; returning true consumes the
        // action, while other actions fall through to default handling.
        voucherEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    voucherPresenter.onActivateVoucherClick()
                    true
                }
                else -> false
            }
        }

        // Both buttons feed one merged stream, so either one triggers the same activation and
        // analytics event; the subscription is added to createDisposable.
        listOf(activateVoucherButton, activateVoucherButtonBottom)
                .map {
                    it.loggedClicks()
                }
                .merge()
                .subscribe {
                    voucherPresenter.onActivateVoucherClick()

                    val bundle = Bundle()
                    bundle.putString("action", "active_voucher")
                    analyticsAggregator.logEvent("select_content", bundle)
                }.addTo(createDisposable)

        // Called after the listeners are wired, so any code the presenter fills in through
        // fillVoucherValue also passes through the mask listener.
        voucherPresenter.onAttach()

        // This resource flag swaps in the bottom button instead of the top one.
        if (resources.getBoolean(R.bool.voucherBottomButton)){
            activateVoucherButton.visibility = View.GONE
            activateVoucherButtonBottom.visibility = View.VISIBLE
        }

    }

    override val startReceiver = false

    override fun fillVoucherValue(voucherCode: String) {
        voucherEditText.setText(voucherCode)
    }

    override fun showResult(voucherActivationresult: VoucherActivationResult) {
        // Clearing the field fires the mask listener, which reports the empty value to the
        // presenter.
        voucherEditText.setText("")
        AlertDialog.Builder(this)
                .setTitle(R.string.voucher_activated_dialog_title)
                .setMessage(String.format(getString(R.string.voucher_activated_dialog_message), voucherActivationresult.mEnrollBonuses))
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun showError(errorMessage: String?) {
        var message: String? = null
        // A null or empty message falls back to the generic text, for example "" becomes
        // voucher_unexpected_error_message.
        if (errorMessage?.isNotEmpty() == true) message = errorMessage

        if (message == null) message = getString(R.string.voucher_unexpected_error_message)

        DialogAndroidAlert.getDialogAlertAndroid(
                        message,
                        null,
                        getString(R.string.close),
                        null,
                        getString(R.string.voucher_error_dialog_title))
                .show(supportFragmentManager, "errorDialog")
    }

    override fun showInvalidVoucherInputError() {
        voucherInputLayout.isErrorEnabled = true
        voucherInputLayout.error = getString(R.string.voucher_code_validation_error)
    }

    /**
     * The isShowing check stops repeated true calls from showing the dialog twice, and false with
     * no dialog created does nothing.
     */
    override fun showLoading(showLoading: Boolean) {
        if (showLoading) {
            if (loadingDialog == null) {
                loadingDialog = RoundedProgressDialog(this)
            }

            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.setMessage(getString(R.string.processing_request))
                loadingDialog!!.setCancelable(false)
                loadingDialog!!.show()
            }
        } else {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun logActivite() {
        // Each service is reported to only when its key resource is non-empty.
        if (getString(R.string.yandex_metrics_key).isNotEmpty()) YandexMetrica.reportEvent("Activate Code")
        if (getString(R.string.facebook_app_id).isNotEmpty()) {
            val facebook = AppEventsLogger.newLogger(this)
            facebook.logEvent("Activate Code")
        }
    }
}
