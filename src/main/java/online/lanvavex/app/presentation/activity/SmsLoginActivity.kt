/*
 * Shows the phone-number sign-in screen and passes user input to SmsLoginPresenter. That input is
 * the number, the captcha text and the button taps. The presenter answers through the SignInView
 * methods to swap the phone field for the captcha block, show errors or a loading dialog, and move
 * on to SmsVerificationActivity. A single receiver in the companion listens for SMS Retriever
 * broadcasts and publishes the consent intent through consentIntentRelay. onCreate uses
 * smsLoginPresenter right after super.onCreate, so the binder must have set it by then. Each
 * activity registers the receiver in onCreate, and onDestroy unregisters it and clears this
 * activity's subscriptions.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Activities.TechActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.CaptchaModel
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter
import online.lanvavex.app.presentation.view.SignInView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper
import online.lanvavex.app.utils.PhoneNumberTextWatcher
import online.lanvavex.app.utils.toSingle
import online.lanvavex.app.widgets.RoundedProgressDialog

class SmsLoginActivity : BaseLanvavexMvpActivity(), SignInView {

    /**
     * Resolved on first use, which happens only in startSmsUserConsent.
     */
    private val mobileServices by lazy { Injector.getInstance().provideConfigComponent().mobileServices }

    companion object {
        /**
         * A BehaviorRelay replays its latest value to each new subscriber, so a consent intent
         * that arrives before anyone subscribes is not lost; NullableWrapper lets an empty value
         * be emitted, since RxJava 2 streams cannot carry null.
         */
        val consentIntentRelay: BehaviorRelay<NullableWrapper<Intent>> = BehaviorRelay.create()

        /**
         * Held in the companion, so all activities share one receiver instance;
         * registerSmsReceiver and unregisterSmsReceiver track which activities currently hold a
         * registration of it.
         */
        private val smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                    // A broadcast with SMS_RETRIEVED_ACTION carries a Status extra; if that extra
                    // is absent, the non-null assertion throws, and a value of another type fails
                    // the cast.
                    val smsRetrieverStatus = intent.getParcelableExtra<Parcelable>(SmsRetriever.EXTRA_STATUS)!! as Status
                    when (smsRetrieverStatus.statusCode) {
                        CommonStatusCodes.SUCCESS -> {
                            // On success this extra holds the intent that shows the user-consent
                            // prompt; if it is null, the wrapper carries the null as it is.
                            val consentIntent = intent.getParcelableExtra<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                            consentIntentRelay.accept(NullableWrapper(consentIntent))
                        }
                        else -> KotlinUtils.logException(SmsRetrieverException("statusCode: ${smsRetrieverStatus.statusCode}"))
                    }
                }
            }
        }

        fun registerSmsReceiver(activity: Activity) {
            // Passing SmsRetriever.SEND_PERMISSION limits delivery to senders holding that
            // permission, and with a null handler onReceive runs on the main thread.
            activity.registerReceiver(
                smsReceiver,
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null
            )
            // Recorded after registering, so unregisterSmsReceiver knows this activity has a
            // registration to undo.
            smsReceiverActivities.add(activity)
        }

        /**
         * Activities that registered the receiver and have not unregistered it yet; an activity
         * that stopped before registering (shouldAbort) is not in it.
         */
        private val smsReceiverActivities = HashSet<Activity>()

        fun unregisterSmsReceiver(activity: Activity) {
            // remove returns false for an activity that was never added, so unregisterReceiver is
            // skipped and cannot throw IllegalArgumentException for a receiver it does not know.
            if (smsReceiverActivities.remove(activity)) {
                activity.unregisterReceiver(smsReceiver)
            }
        }
    }

    private class SmsRetrieverException(message: String) : Exception(message)


    lateinit var smsLoginPresenter: SmsLoginPresenter

    private val compositeDisposable = CompositeDisposable()


    /**
     * Called from the binder's providePresenter; the instance is taken from Injector's session
     * component instead of being built here.
     */
    fun providePresenter(): SmsLoginPresenter {
        return Injector.getInstance().provideSessionComponent().signInPresenter
    }

    override val startReceiver: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips the layout and the receiver registration, which is why
        // unregisterSmsReceiver checks membership before unregistering.
        if (shouldAbort()) return

        setContentView(R.layout.activity_sign_in)
        if (findViewById<AppCompatEditText?>(R.id.captchaEditText) != null) {
            findViewById<AppCompatEditText>(R.id.captchaEditText).hint = TranslationTable.getString(R.string.captcha_hint)
        }
        if (resources.getBoolean(R.bool.show_sms_login_logo)) {
            Glide.with(this)
                .load(R.drawable.smart44)
                .into(findViewById<ImageView>(R.id.brand_image2))
        }

        // The watcher is attached before the default country code is filled in below, so that
        // prefill passes through it just like typed text.
        findViewById<EditText>(R.id.phoneNumberEditText).addTextChangedListener(
            PhoneNumberTextWatcher(findViewById<EditText>(R.id.phoneNumberEditText)) { number ->
                smsLoginPresenter.onPhoneNumberChanged(number.toString())
            }
        )

        val defaultCode = resources.getString(R.string.default_phone_countrycode)
        // With default_phone_countrycode set to 7, for example, the field starts as +7, and
        // setPhoneNumber puts the cursor after it.
        if (!defaultCode.isNullOrEmpty()) {
            setPhoneNumber("+$defaultCode")
        }

        val privacyPolicyUrl = smsLoginPresenter.getBrandingInfo()?.links?.privacyPolicyUrl
        // The link appears only when the branding supplies a non-empty privacy URL and
        // showLoginPrivacy is on; otherwise it is hidden with GONE so it takes no space.
        if (!TextUtils.isEmpty(privacyPolicyUrl) && resources.getBoolean(R.bool.showLoginPrivacy)) {
            findViewById<TextView>(R.id.textPrivacyPolicy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textPrivacyPolicy).setOnClickListener {
                try {
                    // The URL is read again at click time, not taken from onCreate; any exception
                    // from showUrl is logged instead of ending the activity.
                    val privacyPolicyUrl = smsLoginPresenter.getBrandingInfo()?.links?.privacyPolicyUrl
                    ShowUrlService.showUrl(this, privacyPolicyUrl)
                } catch (e: Exception) {
                    Log.e("lanvavex", e.toString())
                }
            }
        } else {
            findViewById<TextView>(R.id.textPrivacyPolicy).visibility = View.GONE
        }

        findViewById<Button>(R.id.showCarsButton).visibility =
            if (resources.getBoolean(R.bool.is_show_cars))
                View.VISIBLE
            else
                View.GONE

        findViewById<Button>(R.id.showCarsButton).setOnClickListener {
            KotlinUtils.log("SmsLoginActivity.showCarsButton")
            val intent = Intent(this, MapActivity::class.java)
            // MapActivity receives preview-mode set to true, and this activity stays on the back
            // stack because finish is not called.
            intent.putExtra("preview-mode", true)
            startActivity(intent)
        }
        findViewById<Button>(R.id.submitButton).setOnClickListener {
            // The event is logged before the presenter acts, so it is recorded even if the request
            // then fails.
            Analytics.event(Analytics.AnalyticsEvent.signin_phone_sent, "", 0)
            smsLoginPresenter.onSubmitClick()
        }
        val techMenu = findViewById<Button>(R.id.techMenu)
        techMenu.setOnClickListener {
            startActivity(Intent(this, TechActivity::class.java))
        }
        val editText = findViewById<AppCompatEditText>(R.id.captchaEditText)
        // Only afterTextChanged does work; each edit sends the whole current captcha text to the
        // presenter.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                smsLoginPresenter.onCaptchaChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<LinearLayout>(R.id.captchaRow).setOnClickListener {
            Analytics.event(Analytics.AnalyticsEvent.signin_captcha_sent, "", 0)
            smsLoginPresenter.onRefreshCaptchaClick()
            // The refresh icon keeps spinning with an infinite rotation until the presenter calls
            // stopRefreshAnimation.
            val rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_infinite)
            findViewById<ImageView>(R.id.captchaRefresh).startAnimation(rotation)
        }
        // This runs on every creation of the activity; onDestroy unregisters it.
        registerSmsReceiver(this)
    }

    override fun onDestroy() {
        // Unregisters the receiver first, then disposes the pending subscriptions; clear keeps the
        // container usable afterwards.
        unregisterSmsReceiver(this)
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // onAttach runs on every resume, including returns from MapActivity or TechActivity, which
        // leave this activity alive.
        smsLoginPresenter.onAttach()
    }

    override fun showSubmitButton(visible: Boolean) {
        findViewById<Button>(R.id.submitButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setPhoneNumber(number: String) {
        findViewById<EditText>(R.id.phoneNumberEditText).apply {
            setText(number)
            // Moves the cursor to the end so that typing appends to the number; after +7, for
            // example, the cursor sits at index 2.
            setSelection(text.length)
        }
    }

    override fun showSmsVerificationScreen() {
        val intent = Intent(this, SmsVerificationActivity::class.java)
        startActivity(intent)
        // finish removes this screen, so Back from the verification screen does not return to
        // phone entry.
        finish()
    }

    private var loadingDialog: RoundedProgressDialog? = null
    override fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            // One dialog is created lazily and reused on later calls; the hide branch dismisses it
            // only while it is showing, so repeated false calls do nothing.
            if (loadingDialog == null) {
                loadingDialog = RoundedProgressDialog(this)
            }
            loadingDialog!!.apply {
                setMessage(getString(R.string.sms_code_waiting_hint))
                setTitle(R.string.sms_code_waiting_title)
                // The user cannot cancel the dialog, so only a call to showLoading(false) closes
                // it.
                setCancelable(false)
                show()
            }

        } else if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    override fun showError(errorCode: SignInView.ErrorCode, message: String?) {
        when (errorCode) {
            // Only these two codes produce a dialog and an analytics event; the else branch
            // ignores every other code.
            SignInView.ErrorCode.SmsCodeRequestError,
            SignInView.ErrorCode.CaptchaRequestError -> {
                Analytics.event(Analytics.AnalyticsEvent.signin_phone_error, "${errorCode.name} : $message", 0)
                AlertDialog.Builder(this).apply {
                    setCancelable(true)
                    setTitle(R.string.sign_in_dialog_error_title)
                    // A null message falls back to the generic try-again text.
                    if (message == null) {
                        setMessage(R.string.please_try_again_later)
                    } else {
                        setMessage(message)
                    }
                    setPositiveButton(android.R.string.ok, null)
                    create().show()
                }
            }
            else -> {}
        }
    }

    override fun showCaptcha(captchaModel: CaptchaModel) {
        // Makes the submit button clickable again after startSmsUserConsentWithoutCaptcha disabled
        // it, then swaps the phone field and hint for the captcha block.
        findViewById<Button>(R.id.submitButton).isClickable = true

        findViewById<LinearLayout>(R.id.captchaContainer).visibility = View.VISIBLE
        findViewById<EditText>(R.id.phoneNumberEditText).visibility = View.GONE
        findViewById<TextView>(R.id.signInHint).visibility = View.GONE
        findViewById<ImageView>(R.id.captchaImage).apply {
            val inputEntity: InputStream = ByteArrayInputStream(captchaModel.mImageBytes)
            // decodeStream returns null for bytes that are not an image, and that leaves the
            // ImageView empty.
            val decodedBitmap = BitmapFactory.decodeStream(inputEntity)
            setImageBitmap(decodedBitmap)
        }
    }

    override fun startSmsUserConsentWithoutCaptcha(captchaModel: CaptchaModel) {

        // Both buttons stop responding to clicks while the screen waits for a captcha value pushed
        // through captchaRelay.
        findViewById<Button>(R.id.submitButton).isClickable = false
        findViewById<Button>(R.id.techMenu).isClickable = false
        // If no value arrives within 3 seconds, timeout signals an error and the error handler
        // shows the captcha image for manual entry; a value that arrives in time goes to the
        // presenter as the captcha text, and then the consent flow starts.
        val disposable = LanvavexFirebaseMessagingService.captchaRelay
            .timeout(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ captcha ->
                smsLoginPresenter.onCaptchaChanged(captcha)
                startSmsUserConsent()
            }, {
                showCaptcha(captchaModel)
                Log.e("LanvaVex", it.localizedMessage, it)
            })
        // Added to compositeDisposable so that onDestroy cancels a wait that is still pending.
        disposable.addTo(compositeDisposable)

    }

    override fun hideCaptcha() {
        findViewById<EditText>(R.id.phoneNumberEditText).visibility = View.VISIBLE
        findViewById<TextView>(R.id.signInHint).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.captchaContainer).visibility = View.GONE
    }

    override fun showTechMenu() {
        findViewById<Button>(R.id.techMenu).visibility = View.INVISIBLE
    }

    override fun stopRefreshAnimation() {
        findViewById<ImageView>(R.id.captchaRefresh).clearAnimation()
    }

    override fun startSmsUserConsent() {
        // Resets the relay to an empty value first, so subscribers do not act on a consent intent
        // left over from an earlier attempt.
        consentIntentRelay.accept(NullableWrapper(null))
        // Without Google Play services the consent API cannot be used, so the SMS is requested
        // straight away.
        if (mobileServices.isGmsAvailable()) {
            // The null argument accepts a message from any sender; the SMS is requested only after
            // the consent listener has started, so the message cannot arrive before it is being
            // watched for.
            val task = SmsRetriever.getClient(this).startSmsUserConsent(null)
            task
                .toSingle()
                .subscribeBy(
                    onSuccess = {
                        smsLoginPresenter.requestSms()
                    }
                ).addTo(createDisposable)
        } else {
            smsLoginPresenter.requestSms()
        }
    }

}
