/*
 * Runs the SMS code screen as the passive view for SmsVerificationPresenter. Typing, submit clicks
 * and resend clicks go to the presenter, which then calls back the view methods here: toggling the
 * submit button, showing errors, loading and the resend countdown, and moving to the map,
 * registration or chat registration. In parallel, onCreate registers the shared SMS receiver and
 * listens on consentIntentRelay for a consent intent. Digits from the approved message are written
 * into the code field and reach the presenter through the same text watcher as typed input. The
 * receiver registered in onCreate is released in onDestroy.
 */
package online.lanvavex.app.presentation.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.gms.auth.api.phone.SmsRetriever

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.SmsToken
import online.lanvavex.app.ImportDialog
import online.lanvavex.app.R
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.presentation.activity.SmsLoginActivity.Companion.consentIntentRelay
import online.lanvavex.app.presentation.activity.SmsLoginActivity.Companion.registerSmsReceiver
import online.lanvavex.app.presentation.activity.SmsLoginActivity.Companion.unregisterSmsReceiver
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter
import online.lanvavex.app.presentation.view.SmsVerificationView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.widgets.RoundedProgressDialog

import io.reactivex.rxkotlin.addTo

import rx_activity_result2.RxActivityResult

class SmsVerificationActivity : BaseLanvavexMvpActivity(), SmsVerificationView {

    @InjectPresenter
    lateinit var smsVerificationPresenter: SmsVerificationPresenter

    private val analyticAggregator: AnalyticAggregator by lazy {
        Injector.getInstance().provideApplicationComponent().analyticAggregator
    }
    /**
     * Created on the first showLoading(true) and reused afterwards, so later calls only change its
     * state.
     */
    private lateinit var loadingDialog: RoundedProgressDialog
    /**
     * Non-null only while a resend countdown runs. showTokenStatus checks it so that repeated
     * status updates never start a second timer, and onFinish resets it.
     */
    private var newTokenTimer: CountDownTimer? = null

    override val startReceiver = false

    /**
     * Called by the presenter binder when the MVP library needs a presenter. The presenter comes
     * from the session component, not the application component.
     */
    @ProvidePresenter
    fun providePresenter() = Injector.getInstance().provideSessionComponent().smsVerificationPresenter


    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When shouldAbort() is true, no layout, listeners or SMS receiver are set up.
        if (shouldAbort()) {
            return
        }

        setContentView(R.layout.activity_sms_verification)

        findViewById<EditText>(R.id.editTextSmsCode).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every edit reaches the presenter here, including codes filled in from an SMS or by
            // setSmsCode.
            override fun afterTextChanged(s: Editable) {
                smsVerificationPresenter.onSmsCodeChanged(s.toString())
            }
        })

        findViewById<Button>(R.id.submitButton).setOnClickListener {
            // The analytics event is logged before the presenter acts, so it is recorded even when
            // the submit then fails.
            Analytics.event(Analytics.AnalyticsEvent.signin_pincode_sent, "", 0)
            smsVerificationPresenter.onSubmitClick()
        }

        findViewById<Button>(R.id.buttonResendCode).setOnClickListener { smsVerificationPresenter.onResendCodeClick() }

        registerSmsReceiver(this)
        // Only wrappers that hold an intent pass the filter, so the empty wrapper pushed below
        // does not trigger this chain again.
        consentIntentRelay
                .filter { it.value != null }
                .map { it.value!! }
                .subscribe { intent ->
                    // Clear the relay so the same consent intent is not handled twice
                    consentIntentRelay.accept(NullableWrapper())
                    // Launches the consent screen and handles its result only when the user
                    // approved and data came back. A denial or cancel is dropped without any
                    // action.
                    RxActivityResult.on(this)
                            .startIntent(intent)
                            .filter { it.resultCode() == Activity.RESULT_OK && it.data() != null }
                            .subscribe { result ->
                                val input = result.data().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                                // The code is the first run of two or more digits in the message
                                val pattern = Regex("\\d{2,}")
                                // Example: the message "Code 4821 expires in 5 min" yields "4821",
                                // because the first run of two or more digits wins and a single
                                // digit never matches. A message with no such run gives null.
                                val match = pattern.find(input!!)
                                val code: String? = match?.value
                                if (code != null) {
                                    // The code is written into the activity instance that the
                                    // library reports as its target, not into the captured this.
                                    val activity = result.targetUI() as SmsVerificationActivity
                                    with(activity) {
                                        val editText = activity.findViewById<EditText>(R.id.editTextSmsCode)
                                        // Setting the text fires the text watcher, so the
                                        // presenter receives the code exactly as if it had been
                                        // typed.
                                        editText.setText(code)
                                        // Posted so that the caret moves to the end after the new
                                        // text has been laid out.
                                        editText.post { editText.setSelection(editText.length()) }
                                    }
                                }
                                else {
                                    KotlinUtils.logException(UnrecognizedSmsException("unrecognized SMS: $input"))
                                }
                            }
                }.addTo(createDisposable)
    }

    override fun onDestroy() {
        // Released before super, pairing with the registerSmsReceiver call in onCreate.
        unregisterSmsReceiver(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the presenter is notified each time the
        // screen returns to the foreground.
        smsVerificationPresenter.onAttach()
    }

    override fun showSubmitButton(enable: Boolean) {
        findViewById<Button>(R.id.submitButton).visibility = if(enable) View.VISIBLE else View.INVISIBLE
        // With this resource flag set, the button is never hidden. Instead, enable=false gives it
        // the disabled background and makes it unclickable, overriding the INVISIBLE set above.
        if (resources.getBoolean(R.bool.showSubmitButton) ) {
            findViewById<Button>(R.id.submitButton).visibility = View.VISIBLE

            if (!enable){
                findViewById<Button>(R.id.submitButton).background = ContextCompat.getDrawable(this, R.drawable.rounded_background_disabled)
                findViewById<Button>(R.id.submitButton).isClickable = false
            } else {
                findViewById<Button>(R.id.submitButton).background = ContextCompat.getDrawable(this, R.drawable.rounded_button_background)
                findViewById<Button>(R.id.submitButton).isClickable = true
            }
        }
    }

    override fun showPhoneNumber(phoneNumber: String) {
        findViewById<TextView>(R.id.smsPhoneNumber).text = phoneNumber
    }

    override fun setSmsCode(code: String) {
        findViewById<EditText>(R.id.editTextSmsCode).setText(code)
    }

    override fun showMap() {
        KotlinUtils.log("SmsVerificationActivity.showMap")
        // Clearing the task leaves the map as the only activity, so back cannot return to sign-in.
        startActivity(Intent(this, MapActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
        finish()
    }

    override fun onBackPressed() {
        // Back always opens the phone-entry screen as a new activity instead of popping the stack.
        startActivity(Intent(this, SmsLoginActivity::class.java))
        finish()
    }

    override fun showError(errorCode: SmsVerificationView.ErrorCode) {

        var dialog = AlertDialog.Builder(this)
                .setTitle(R.string.sign_in_dialog_error_title)
        when (errorCode) {
            SmsVerificationView.ErrorCode.WrongCode         -> dialog.setMessage(getString(R.string.sign_in_dialog_wrong_code_message))
            SmsVerificationView.ErrorCode.ExceededAttempts  -> dialog.setMessage(getString(R.string.sign_in_dialog_attempt_exceeded))
            SmsVerificationView.ErrorCode.CodeHasExpired    -> dialog.setMessage(getString(R.string.sign_in_dialog_code_expired))
            SmsVerificationView.ErrorCode.UnexpectedError  -> dialog.setMessage(getString(R.string.please_try_again_later))
            SmsVerificationView.ErrorCode.UserBlocked  -> dialog.setMessage(getString(R.string.account_is_blocked))

        }
        dialog.setCancelable(true)
                .setPositiveButton(
                        android.R.string.ok,
                        if (errorCode == SmsVerificationView.ErrorCode.UserBlocked) {
                            DialogInterface.OnClickListener { _, _ ->
                                startActivity(LoadingActivity.newIntent().apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
                                finish()
                            }
                        } else {
                            null
                        }
                )
                .show()
    }

    override fun clearCodeInput() {
        findViewById<EditText>(R.id.editTextSmsCode).setText("")
    }

    override fun showRegistrationScreen(isSendReqest: Boolean) {
        // With the anytime_kz flag set and isSendReqest true, the user first sees an import
        // dialog. In every other case registration opens directly.
        if (resources.getBoolean(R.bool.anytime_kz)){
            if (isSendReqest){
                val titleId = getString(R.string.title_after)
                showDialogImport(titleId, false)
            } else {
                openRegistration()
            }
        } else {
            openRegistration()
        }
    }

    override fun showChatRegistrationScreen() {
        startActivity(ChatRegistrationActivity.newIntent())
        finish()
    }

    fun openRegistration(){
        // Unlike showChatRegistrationScreen, this does not finish the activity, so it stays below
        // registration on the back stack.
        startActivity(RegistrationActivity.newIntent())
    }

    /**
     * Runs a two-step flow. The first dialog is shown with isSendReqest false; accepting it shows
     * a second dialog titled title_import with true, and accepting that one calls the presenter.
     * Declining either dialog opens registration.
     */
    fun showDialogImport(titleId : String, isSendReqest: Boolean){
        ImportDialog.show(supportFragmentManager,
                object : ImportDialog.InspectConditionHandler {
                    override fun onAccept() {
                        if (isSendReqest){
                            smsVerificationPresenter.onImpotrClick()
                        } else {
                            val titleId = getString(R.string.title_import)
                            showDialogImport(titleId, true)
                        }

                    }

                    override fun onFail() {
                        openRegistration()
                    }
                },
                titleId)
    }

    override fun showTokenStatus(smsToken: SmsToken) {

        // A wait of 1 second or less counts as none, so the resend button appears straight away.
        if (smsToken.cantRecreateTokenForSeconds > 1) {
            findViewById<TextView>(R.id.smsCodeHintMessage).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonResendCode).visibility = View.GONE

            if (newTokenTimer == null) {
                // Counts down the wait in one-second ticks. For example, 75000 ms remaining gives
                // 75 seconds, shown as 01:15.
                newTokenTimer = object : CountDownTimer(smsToken.cantRecreateTokenForSeconds.toLong() * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val seconds = (millisUntilFinished / 1000).toInt()
                        findViewById<TextView>(R.id.smsCodeHintMessage).text = getString(R.string.sms_code_recreate_hint, String.format("%02d:%02d", seconds / 60, seconds % 60))
                    }

                    override fun onFinish() {
                        showResendCodeButton()
                        this.cancel()
                        // Clearing the field lets a later showTokenStatus call start a new
                        // countdown.
                        newTokenTimer = null
                    }
                }
                newTokenTimer?.start()
            }
        } else {
            showResendCodeButton()
        }
    }

    private fun showResendCodeButton() {
        findViewById<TextView>(R.id.smsCodeHintMessage).visibility = View.GONE
        findViewById<Button>(R.id.buttonResendCode).visibility = View.VISIBLE
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            if (!::loadingDialog.isInitialized) {
                loadingDialog = RoundedProgressDialog(this)
            }
            loadingDialog.setMessage(getString(R.string.processing_request))
            loadingDialog.setCancelable(false)
            loadingDialog.show()
        } else {
            // Hiding before any dialog exists, or when it is already closed, does nothing.
            if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Carries the full unmatched SMS text as its message, so the logged report shows the format
     * that was not recognized.
     */
    private class UnrecognizedSmsException(message: String) : Exception(message)
}
