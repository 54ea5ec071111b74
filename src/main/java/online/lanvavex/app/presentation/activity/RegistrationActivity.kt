/*
 * Edits flow one way: text watchers and check-box listeners copy each change into
 * registrationModel, and the sign-up click only tells the presenter. Photos go from takePhoto
 * through the chooser to onActivityResult, where onDataLoaded routes the URI by request code to
 * the presenter and to showImage. What the presenter wants shown or started arrives through the
 * RegistrationView overrides: input errors, dialogs, captcha, loading and navigation.
 * fillFromModel has to clear registrationModel before it refills the views, or the refill would be
 * written back into the previous model.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics

import online.lanvavex.app.Activities.PasswordLoginActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.RegistrationPresenter
import online.lanvavex.app.presentation.view.RegistrationView
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError
import online.lanvavex.app.utils.AttachCardViewDelegate
import online.lanvavex.app.utils.ImageUtils
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.PhoneNumberTextWatcher
import online.lanvavex.app.widgets.RoundedProgressDialog

/**
 * Sign-up form: personal data, five document photos (taken with the camera or picked), the
 * agreements and, when the brand asks for it, a captcha. The text fields and check boxes write
 * into the presenter's model given in fillFromModel.
 */
class RegistrationActivity : BaseLanvavexMvpActivity(), RegistrationView {

    companion object {
        // Request codes of the five document photos, also the keys of photoDatas in onDataLoaded.
        private const val REQUEST_PASSPORT_FIRST_PAGE = 1
        private const val REQUEST_PASSPORT_REGISTRATION_PAGE = 2
        private const val REQUEST_DRIVE_LICENSE_FRONT = 3
        private const val REQUEST_DRIVE_LICENSE_BACK = 4
        private const val REQUEST_SELFIE_DRIVE_LICENSE = 5

        /**
         * The intent targets this activity with the application instance as its context and
         * carries no extras.
         */
        fun newIntent(): Intent = Intent(LanvaVexApplication.instance, RegistrationActivity::class.java)
    }

    /**
     * Reading it while unset throws UninitializedPropertyAccessException; back presses, the
     * sign-up and captcha clicks and photo results all read it.
     */
    lateinit var registrationPresenter: RegistrationPresenter

    /**
     * Fetches the presenter from the registration component; onDestroy destroys that component
     * only when the activity is finishing.
     */
    fun providePresenter(): RegistrationPresenter =
        Injector.getInstance().provideRegistrationComponent().registrationPresenter

    /**
     * Built on first access with RegistrationActivityBrandingDataRepository2 as the initializer;
     * onCreate reads its cached branding info for the agreement links.
     */
    private val brandingDataRepository by lazy(RegistrationActivityBrandingDataRepository2)

    /**
     * Looked up on first use, which happens in logSignUp or logStartFirst.
     */
    private val analyticAggregator by lazy { Injector.getInstance().provideApplicationComponent().analyticAggregator }

    /**
     * The presenter's form; null until the first fillFromModel, so input made before that is not
     * kept.
     */
    private var registrationModel: RegistrationView.RegistrationModel? = null

    /**
     * The file the camera writes the photo being taken into; a picked image comes back as the
     * result's data instead.
     */
    private var outputFileUri: Uri? = null

    /**
     * Created by the first showLoading and reused afterwards; hideLoading dismisses it but keeps
     * the instance.
     */
    private var loadingDialog: RoundedProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When shouldAbort() is true nothing below runs: no layout, no listeners, no links.
        if (shouldAbort()) return

        setContentView(R.layout.activity_registration)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each watcher copies the whole text into its model property after every edit; while
        // registrationModel is null the edit is dropped.
        onTextChanged(R.id.registrationSurname) { model, text -> model.surname = text }
        onTextChanged(R.id.registrationName) { model, text -> model.name = text }
        onTextChanged(R.id.registrationPatronymic) { model, text -> model.patronymic = text }
        onTextChanged(R.id.registrationEmail) { model, text -> model.email = text }
        onTextChanged(R.id.registrationPassword) { model, text -> model.password = text }
        onTextChanged(R.id.registrationPasswordConfirmation) { model, text -> model.passwordConfirmation = text }
        onTextChanged(R.id.registrationPromoCode) { model, text -> model.promoCode = text }
        // When the model has no captcha object, the answer typed here is not stored.
        onTextChanged(R.id.registrationCaptchaEditText) { model, text -> model.captcha?.mUserInputCaptcha = text }
        // The phone field keeps the international format (leading "+"), which the validation needs.
        val phoneEditText = findViewById<EditText>(R.id.registrationPhone)
        // The watcher reports the formatted number, which replaces phoneNumber; like the others it
        // writes nothing while no model is set.
        phoneEditText.addTextChangedListener(PhoneNumberTextWatcher(phoneEditText) { number ->
            registrationModel?.phoneNumber = number.toString()
        })

        // A box writes its checked state on each change; setting isChecked to the state it already
        // has fires nothing.
        onChecked(R.id.registrationOlderThan) { model, checked -> model.isOlderThan = checked }
        onChecked(R.id.registrationDriveExperience) { model, checked -> model.isHaveDriveExperience = checked }
        onChecked(R.id.registrationTermOfUse) { model, checked -> model.termOfUse = checked }
        onChecked(R.id.registrationContractAgreement) { model, checked -> model.contractAgreement = checked }
        onChecked(R.id.registrationPersonalDataAgree) { model, checked -> model.personalDataAgree = checked }

        // Each photo view passes its own request code, which comes back in onActivityResult to say
        // which photo was taken or picked.
        findViewById<ImageView>(R.id.registrationPassportFirstPage).setOnClickListener { takePhoto(REQUEST_PASSPORT_FIRST_PAGE) }
        findViewById<ImageView>(R.id.registrationPassportRegistrationPage).setOnClickListener { takePhoto(REQUEST_PASSPORT_REGISTRATION_PAGE) }
        findViewById<ImageView>(R.id.registrationDriveLicenseFront).setOnClickListener { takePhoto(REQUEST_DRIVE_LICENSE_FRONT) }
        findViewById<ImageView>(R.id.registrationDriveLicenseBack).setOnClickListener { takePhoto(REQUEST_DRIVE_LICENSE_BACK) }
        findViewById<ImageView>(R.id.registrationSelfieDriveLicense).setOnClickListener { takePhoto(REQUEST_SELFIE_DRIVE_LICENSE) }

        // Each agreement links to its document when the brand has one.
        val links = brandingDataRepository.getCachedBrandingInfo()?.links
        // With no cached branding info, links is null and each link keeps the visibility the
        // layout gives it.
        showLink(R.id.registrationTermOfUseLink, links?.licenceAgreementUrl)
        showLink(R.id.registrationContractAgreementLink, links?.contractUrl)
        showLink(R.id.registrationPersonalDataAgreeLink, links?.privateDataProcessingConsent)

        // A tap on the captcha image is passed to the presenter as a refresh request.
        findViewById<ImageView>(R.id.registrationCaptchaImage).setOnClickListener { registrationPresenter.onRefreshCaptchaClick() }

        // The form's values reach the presenter only through the model the listeners above write
        // into; this click sends nothing else.
        findViewById<View>(R.id.registrationSignUpButton).setOnClickListener {
            registrationPresenter.onSignUpClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropped only when leaving for good, so a rotation keeps the presenter and its form.
        if (isFinishing) {
            Injector.getInstance().destroyRegistrationComponent()
        }
    }

    /**
     * The toolbar's up arrow takes the same path as the back key, so both end in the presenter.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super.onBackPressed is not called, so the back key alone never finishes the activity; it
     * ends through a view call such as close().
     */
    override fun onBackPressed() {
        // The presenter keeps the form and closes the screen.
        registrationPresenter.onBackPressed()
    }

    /**
     * The model is looked up at each edit rather than captured, so the watchers follow whatever
     * fillFromModel set last; only afterTextChanged acts.
     */
    private fun onTextChanged(editTextId: Int, update: (RegistrationView.RegistrationModel, String) -> Unit) {
        findViewById<EditText>(editTextId).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                registrationModel?.let { update(it, s.toString()) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * setOnCheckedChangeListener keeps one listener per box, so calling this twice for an id would
     * replace the first updater.
     */
    private fun onChecked(checkBoxId: Int, update: (RegistrationView.RegistrationModel, Boolean) -> Unit) {
        findViewById<CheckBox>(checkBoxId).setOnCheckedChangeListener { _, isChecked ->
            registrationModel?.let { update(it, isChecked) }
        }
    }

    /**
     * A null or empty URL leaves the link view untouched; otherwise the view is shown and a tap
     * opens the URL through ShowUrlService.
     */
    private fun showLink(linkId: Int, url: String?) {
        if (url.isNullOrEmpty()) return
        findViewById<TextView>(linkId).apply {
            visibility = View.VISIBLE
            setOnClickListener { ShowUrlService.showUrl(this@RegistrationActivity, url) }
        }
    }

    /**
     * Offers a picker for an existing image, with the camera (writing into a new file shared
     * through the FileProvider) as the first choice.
     */
    private fun takePhoto(requestCode: Int) {
        // Each tap creates a new JPEG file and overwrites outputFileUri, so only the file from the
        // latest tap is remembered.
        val file = Injector.getInstance().provideApplicationComponent().imageUtils.createFile(ImageUtils.FileType.JPEG)
        outputFileUri = KotlinUtils.getFileProviderUri(file)
        // EXTRA_OUTPUT points the camera at the content URI, and the write grant lets the camera
        // app write into it.
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        // The request code travels with the chooser and comes back unchanged in onActivityResult.
        startActivityForResult(
            Intent.createChooser(pickIntent, getString(R.string.pick_photo_intent_title))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent)),
            requestCode
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result returns here and changes neither the presenter nor the
        // screen.
        if (resultCode != Activity.RESULT_OK) return
        // No data back means the camera wrote the photo into outputFileUri.
        val uri = data?.data ?: outputFileUri ?: return
        // With neither a result URI nor a camera file, the return above skips the update.
        onDataLoaded(requestCode, uri)
    }

    /**
     * Example: request code 3, REQUEST_DRIVE_LICENSE_FRONT, passes the URI with the presenter to
     * RegistrationActivityOnDataLoadedPhotoDatas5, then with this activity to
     * RegistrationActivityOnDataLoadedPhotoDatas6.
     */
    private fun onDataLoaded(requestCode: Int, uri: Uri) {
        // For each photo: where the presenter keeps it and where the screen shows it.
        val photoDatas = mapOf<Int, Pair<(RegistrationPresenter, Uri) -> Unit, (RegistrationActivity, Uri) -> Unit>>(
            REQUEST_PASSPORT_FIRST_PAGE to (RegistrationActivityOnDataLoadedPhotoDatas1 to RegistrationActivityOnDataLoadedPhotoDatas2),
            REQUEST_PASSPORT_REGISTRATION_PAGE to (RegistrationActivityOnDataLoadedPhotoDatas3 to RegistrationActivityOnDataLoadedPhotoDatas4),
            REQUEST_DRIVE_LICENSE_FRONT to (RegistrationActivityOnDataLoadedPhotoDatas5 to RegistrationActivityOnDataLoadedPhotoDatas6),
            REQUEST_DRIVE_LICENSE_BACK to (RegistrationActivityOnDataLoadedPhotoDatas7 to RegistrationActivityOnDataLoadedPhotoDatas8),
            REQUEST_SELFIE_DRIVE_LICENSE to (RegistrationActivityOnDataLoadedPhotoDatas9 to RegistrationActivityOnDataLoadedPhotoDatas10)
        )
        // A request code outside 1 to 5 finds no entry and returns without touching presenter or
        // screen.
        val (pick, show) = photoDatas[requestCode] ?: return
        pick(registrationPresenter, uri)
        show(this, uri)
    }

    /**
     * These five are also what fillFromModel calls for photos already held in the model.
     */
    fun showPassportFirstPageImage(uri: Uri) = showImage(R.id.registrationPassportFirstPage, R.id.registrationPassportFirstPageLabel, uri)

    fun showPassportRegistrationPageImage(uri: Uri) = showImage(R.id.registrationPassportRegistrationPage, R.id.registrationPassportRegistrationPageLabel, uri)

    fun showDriveLicenseFrontImage(uri: Uri) = showImage(R.id.registrationDriveLicenseFront, R.id.registrationDriveLicenseFrontLabel, uri)

    fun showDriveLicenseBackImage(uri: Uri) = showImage(R.id.registrationDriveLicenseBack, R.id.registrationDriveLicenseBackLabel, uri)

    fun showSelfieDriveLicenseImage(uri: Uri) = showImage(R.id.registrationSelfieDriveLicense, R.id.registrationSelfieDriveLicenseLabel, uri)

    /**
     * Clears the missing-photo error that showInputErrors may have set on the label, switches to
     * center-crop and hands the URI to Glide, which loads it into the view.
     */
    private fun showImage(imageViewId: Int, labelId: Int, uri: Uri) {
        findViewById<TextView>(labelId).error = null
        val imageView = findViewById<ImageView>(imageViewId)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(this).load(uri).into(imageView)
    }

    override fun fillFromModel(model: RegistrationView.RegistrationModel) {
        // Cleared first, so setting the texts below does not write them back into the old model.
        registrationModel = null
        // Each setText fires the watchers, which now write nothing because registrationModel is
        // null.
        findViewById<EditText>(R.id.registrationSurname).setText(model.surname)
        findViewById<EditText>(R.id.registrationName).setText(model.name)
        findViewById<EditText>(R.id.registrationPatronymic).setText(model.patronymic)
        findViewById<EditText>(R.id.registrationEmail).setText(model.email)
        findViewById<EditText>(R.id.registrationPhone).setText(model.phoneNumber)
        findViewById<EditText>(R.id.registrationPassword).setText(model.password)
        findViewById<EditText>(R.id.registrationPasswordConfirmation).setText(model.passwordConfirmation)
        findViewById<EditText>(R.id.registrationPromoCode).setText(model.promoCode)
        // Setting isChecked notifies the listeners only on a real change, and with no model they
        // write nothing either.
        findViewById<CheckBox>(R.id.registrationOlderThan).isChecked = model.isOlderThan
        findViewById<CheckBox>(R.id.registrationDriveExperience).isChecked = model.isHaveDriveExperience
        findViewById<CheckBox>(R.id.registrationTermOfUse).isChecked = model.termOfUse
        findViewById<CheckBox>(R.id.registrationContractAgreement).isChecked = model.contractAgreement
        findViewById<CheckBox>(R.id.registrationPersonalDataAgree).isChecked = model.personalDataAgree
        // A null photo leaves its view as it is rather than clearing it.
        model.passportFirstPage?.let { showPassportFirstPageImage(it) }
        model.passportRegistrationPage?.let { showPassportRegistrationPageImage(it) }
        model.driveLicenseFront?.let { showDriveLicenseFrontImage(it) }
        model.driveLicenseBack?.let { showDriveLicenseBackImage(it) }
        model.selfieDriveLicense?.let { showSelfieDriveLicenseImage(it) }
        // From here on every edit is written into this model.
        registrationModel = model
        // The phone watcher may have reformatted the number above, while no model was set.
        model.phoneNumber = findViewById<EditText>(R.id.registrationPhone).text.toString()
    }

    /**
     * The view that shows an input error and its message; text fields show it on their layout,
     * photos on their label and agreements on their check box.
     */
    private fun errorTarget(error: RegistrationInputError): Pair<Int, Int> = when (error) {
        // Each entry is (view id, message string id); for example EmptySurname gives
        // registrationSurnameLayout and error_field_required.
        RegistrationInputError.EmptySurname -> R.id.registrationSurnameLayout to R.string.error_field_required
        RegistrationInputError.EmptyName -> R.id.registrationNameLayout to R.string.error_field_required
        RegistrationInputError.IncorrectEmail -> R.id.registrationEmailLayout to R.string.registration_error_email
        RegistrationInputError.IncorrectPhoneNumber -> R.id.registrationPhoneLayout to R.string.registration_error_phone
        RegistrationInputError.IncorrectPassword -> R.id.registrationPasswordLayout to R.string.registration_error_password
        RegistrationInputError.IncorrectPasswordConfirmation -> R.id.registrationPasswordConfirmationLayout to R.string.password_not_match_error_hint
        // Confirmation errors go on the check box itself, which setError handles as a TextView.
        RegistrationInputError.notOlderThanError -> R.id.registrationOlderThan to R.string.registration_error_confirm
        RegistrationInputError.noDrivingExperienceError -> R.id.registrationDriveExperience to R.string.registration_error_confirm
        // Photo errors sit on the label next to the image; showImage clears them once a photo is
        // set.
        RegistrationInputError.EmptyPassportFirstPage -> R.id.registrationPassportFirstPageLabel to R.string.registration_error_photo
        RegistrationInputError.EmptyPassportRegistrationPage -> R.id.registrationPassportRegistrationPageLabel to R.string.registration_error_photo
        RegistrationInputError.EmptyDriveLicenseFront -> R.id.registrationDriveLicenseFrontLabel to R.string.registration_error_photo
        RegistrationInputError.EmptyDriveLicenseBack -> R.id.registrationDriveLicenseBackLabel to R.string.registration_error_photo
        RegistrationInputError.EmptySelfieDriveLicense -> R.id.registrationSelfieDriveLicenseLabel to R.string.registration_error_photo
        RegistrationInputError.DisagreeTermOfUse -> R.id.registrationTermOfUse to R.string.registration_error_confirm
        RegistrationInputError.DisagreeContractAgreement -> R.id.registrationContractAgreement to R.string.registration_error_confirm
        RegistrationInputError.DisagreePersonalData -> R.id.registrationPersonalDataAgree to R.string.registration_error_confirm
    }

    /**
     * A TextInputLayout shows the message under its field; any TextView, check boxes included,
     * shows it through its own error; other view types are skipped. A null message clears the
     * error.
     */
    private fun setError(viewId: Int, message: String?) {
        when (val view = findViewById<View>(viewId)) {
            is TextInputLayout -> view.error = message
            is TextView -> view.error = message
        }
    }

    /**
     * Example: [IncorrectEmail, EmptyDriveLicenseBack] clears every target, sets
     * registration_error_email on registrationEmailLayout and registration_error_photo on
     * registrationDriveLicenseBackLabel, then scrolls to whichever of the two has the smaller top.
     */
    override fun showInputErrors(inputErrors: ArrayList<RegistrationInputError>) {
        // Errors of the previous attempt go first, so only the current ones are shown.
        RegistrationInputError.values().forEach { setError(errorTarget(it).first, null) }
        // An empty list leaves every error cleared; with no tops to compare, minOrNull gives null
        // and nothing scrolls.
        inputErrors.forEach { error ->
            val (viewId, messageId) = errorTarget(error)
            setError(viewId, getString(messageId))
        }
        // Scrolls to the topmost field with an error.
        inputErrors.map { findViewById<View>(errorTarget(it).first).top }.minOrNull()?.let { top ->
            findViewById<NestedScrollView>(R.id.registrationScroll).smoothScrollTo(0, top)
        }
    }

    /**
     * Example: RESPONSE_MESSAGE_ERROR with a message shows that message; any other code, or a null
     * or empty message, shows please_try_again_later under registration_error_title.
     */
    override fun showSignUpError(errorCode: Int, message: String?) {
        // Only a message written by the server is shown as it is.
        val text = if (errorCode == RegistrationView.RESPONSE_MESSAGE_ERROR && !message.isNullOrEmpty())
            message
        else
            getString(R.string.please_try_again_later)
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.registration_error_title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Repeated calls reuse the one dialog and show it again; setCancelable(false) keeps back and
     * outside taps from closing it, so only hideLoading does.
     */
    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = RoundedProgressDialog(this)
        }
        loadingDialog!!.apply {
            setMessage(getString(R.string.processing_request))
            setCancelable(false)
            show()
        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    override fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Uses the same dialog as showLoading, so hideLoading also ends the card progress.
     */
    override fun showAttachCardProgress() {
        showLoading()
    }

    override fun showBrandingSpecificData(brandingInfo: BrandingInfo) {
        // The brand's limits, when it has them, are written into the confirmations.
        brandingInfo.restrictions.minAge.takeIf { it > 0 }?.let {
            // Example: minAge 18 is passed as the format argument of registration_older_than; a
            // value of 0 or below keeps the text the box already has.
            findViewById<CheckBox>(R.id.registrationOlderThan).text = getString(R.string.registration_older_than, it)
        }
        // An empty minDrivingExperience keeps the box's current text; otherwise the string is the
        // format argument.
        brandingInfo.restrictions.minDrivingExperience.takeIf { it.isNotEmpty() }?.let {
            findViewById<CheckBox>(R.id.registrationDriveExperience).text = getString(R.string.registration_drive_experience, it)
        }
    }

    /**
     * If the bytes cannot be decoded, decodeByteArray returns null and the image view is left
     * empty.
     */
    override fun showCaptcha(imageCaptchaStream: ByteArray) {
        findViewById<View>(R.id.registrationCaptchaContainer).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.registrationCaptchaImage)
            .setImageBitmap(BitmapFactory.decodeByteArray(imageCaptchaStream, 0, imageCaptchaStream.size))
        // A new captcha needs a new answer.
        findViewById<EditText>(R.id.registrationCaptchaEditText).setText("")
    }

    /**
     * Hiding the container leaves any typed answer in the field and in the model.
     */
    override fun hideCaptcha() {
        findViewById<View>(R.id.registrationCaptchaContainer).visibility = View.GONE
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the task before the map starts, so back from the map cannot
     * return to this form; finish ends this activity as well.
     */
    override fun showMap() {
        KotlinUtils.log("RegistrationActivity.showMap")
        startActivity(Intent(this, MapActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
        finish()
    }

    override fun showAttachCardConfirmation() {
        Toast.makeText(this, R.string.bank_card_attached_success_message, Toast.LENGTH_LONG).show()
    }

    override fun showAttachCardDialog(paymentPageUri: String) {
        AttachCardViewDelegate.showAttachCardScreen(this, paymentPageUri)
    }

    override fun enableBetaFunctions(betaFunctionsEnabled: Boolean) {
        // The form has no parts that only beta users see.
    }

    /**
     * True disables the phone field so its number cannot be edited; false enables it again.
     */
    override fun lockPhoneNumberField(needLock: Boolean) {
        findViewById<EditText>(R.id.registrationPhone).isEnabled = !needLock
    }

    /**
     * The when is an expression without else, so it must cover every AuthMode and a new mode will
     * not compile until it is added here.
     */
    override fun showLoginScreen(authenticationMode: AuthMode) {
        val loginClass = when (authenticationMode) {
            AuthMode.Sms -> SmsLoginActivity::class.java
            AuthMode.Password -> PasswordLoginActivity::class.java
        }
        // As in showMap, the task is cleared so the login screen starts with nothing behind it.
        startActivity(Intent(this, loginClass).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK })
        finish()
    }

    /**
     * Reports the sign-up once to Analytics and once as the Firebase SIGN_UP event with an empty
     * Bundle.
     */
    override fun logSignUp(userData: UserData) {
        Analytics.event(Analytics.AnalyticsEvent.signup_submit_ok, "", 0)
        analyticAggregator.logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle())
    }

    /**
     * Writes a plain log line through the aggregator rather than an event.
     */
    override fun logStartFirst() {
        analyticAggregator.writeLog("RegistrationActivity: registration started")
    }

    /**
     * Ends the screen; onDestroy then drops the registration component, since isFinishing is true.
     */
    override fun close() {
        finish()
    }
}
