package online.lanvavex.app.Activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref.BooleanRef

import online.lanvavex.app.Analytics
import online.lanvavex.app.CorporateTrip.CorporateTripDialogFragment
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.Preferences
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.R
import online.lanvavex.app.data.ObjectInspect
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.presentation.activity.CarReportDialogFragment
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.MapPresenter
import online.lanvavex.app.presentation.view.ControlState
import online.lanvavex.app.presentation.view.MapView
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.mapNotNull
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.DialogWithAgreement

/**
 * The Kotlin half of MapActivity: confirm dialogs for the rent steps (with the damage-photo dialog
 * when the config asks for photos), the inspection countdown, the car list relay, the order state
 * applied to the controls, the help dialog and the toolbar title.
 *
 * It is built while MapActivity's fields are initialised, before onCreate, so nothing here touches
 * views or the presenter until onCreate() is called.
 */
class MapActivityKt(val mapActivity: MapActivity) {

    /**
     * The last car list from the presenter; the filter dialog and the filtered redraws read it.
     */
    val carDatasRelay: BehaviorRelay<List<CarData>> = BehaviorRelay.createDefault(emptyList())

    private val configRepository by lazy(ConfigRepositoryProvider)
    private val brandingDataRepository by lazy(BrandingDataRepositoryProvider)
    private val mobileServices by lazy(MobileServicesProvider)

    private var brandingInfo: BrandingInfo? = null
    private var inspectionTimer: Disposable? = null

    /**
     * The damage-photo dialog on screen and what its finish button does once enough photos are
     * taken (park or finish the rent).
     */
    internal var photoDialog: AlertDialog? = null
    internal var photoDialogAction: (() -> Unit)? = null
    internal var minPhotos = 0

    /**
     * Order state and car of the last session applied to the controls, so the controls are rebuilt
     * only when they change and not on every refresh.
     */
    private var appliedOrderState: Pair<OrderState?, String?>? = null

    fun onCreate() {
        KotlinUtils.log("MapActivityKt.onCreate mobile services " + mobileServices.javaClass.simpleName)
        brandingDataRepository.getCachedBrandingInfo()?.let { brandingInfo = it }
        val sessionRepository = mapActivity.sessionRepository
        // Every new session applies the order state to the controls and the toolbar.
        mapActivity.createDisposable += sessionRepository.observable
            .mapNotNull(SessionDataExtractor)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { sessionData -> applySession(sessionData) }
    }

    fun onStart() {
        // A running inspection (the app was left during it) continues its countdown.
        val order = mapActivity.sessionRepository.userData?.getOrder()
        if (order != null && order.state == OrderState.Inspect && Preferences.timerInspect > 0) {
            startInspectionTimer()
        }
        updateMyLocation()
    }

    fun onStop() {
        inspectionTimer?.dispose()
        inspectionTimer = null
        // Stops the periodic refresh and the connectivity observer while the map is not shown;
        // MapActivity.onStart attaches the presenter again.
        mapActivity.mapPresenter?.onDetach()
    }

    fun onMapReady() {
        updateMyLocation()
    }

    fun setBrandingInfo(brandingInfo: BrandingInfo?) {
        this.brandingInfo = brandingInfo
        refreshToolbarTitle()
    }

    /**
     * Shows the device position on the map when the location permission is granted.
     */
    private fun updateMyLocation() {
        val widget = mapActivity.mMapViewWidget ?: return
        if (!widget.isMapReady()) return
        if (ContextCompat.checkSelfPermission(mapActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        widget.setMyLocationEnabled()
        val locationManager = mapActivity.getSystemService(LocationManager::class.java) ?: return
        val location: Location = locationManager.getProviders(true)
            .mapNotNull { provider ->
                try {
                    locationManager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                }
            }
            .maxByOrNull { it.time } ?: return
        widget.setMyLocation(location)
    }

    private fun applySession(sessionData: SessionData?) {
        val userData = sessionData?.user
        if (userData == null) {
            appliedOrderState = null
            mapActivity.refreshControlsToOrderState(ControlState.PREVIEW, null, false)
            return
        }
        val order = userData.getOrder()
        val key = order?.state to order?.car?.getId()
        if (key != appliedOrderState) {
            // Opening on an order already in Inspect starts the inspection at once; coming into Inspect later is the
            // inspect button's answer, which opens the inspection itself with the car's photos.
            val startInspection = order?.state == OrderState.Inspect && appliedOrderState == null
            appliedOrderState = key
            val controlState = order?.state?.toControlState() ?: ControlState.FREE
            mapActivity.refreshControlsToOrderState(controlState, userData, startInspection)
            if (brandingInfo != null) {
                mapActivity.applyOrderState(order?.car != null, userData, brandingInfo)
            }
        }
        refreshToolbarTitle()
    }

    /**
     * Without an order the title names the first account problem, or invites to book a car; with
     * an order the order title set by MapActivity stays.
     */
    fun refreshToolbarTitle() {
        val userData = mapActivity.sessionRepository?.userData ?: return
        if (userData.getOrder() != null) return
        val title: CharSequence = when {
            userData.needUploadDocuments -> mapActivity.getString(R.string.pleaseUploadYourDocuments)
            userData.customerIsBlocked -> mapActivity.getString(R.string.account_is_blocked)
            !userData.isValidatedBySecurity -> mapActivity.getString(R.string.account_awaits_validation)
            !userData.hasBankCard -> androidx.core.text.HtmlCompat.fromHtml(
                mapActivity.getString(R.string.account_has_no_bank_card), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            else -> mapActivity.getString(R.string.book_a_car)
        }
        mapActivity.setActionBarTitle(title)
    }

    /**
     * Counts down the free inspection time from the moment stored in Preferences.timerInspect and
     * publishes it on MapActivity.subject (type 0 while running, type 1 once over) for the
     * inspection and rate dialogs.
     */
    fun startInspectionTimer() {
        inspectionTimer?.dispose()
        val order = mapActivity.sessionRepository?.userData?.getOrder()
        val freeSeconds = order?.freeInspectSeconds?.takeIf { it > 0 }
            ?: mapActivity.sessionRepository?.userData?.freeInspectSeconds ?: 0
        val start = Preferences.timerInspect.takeIf { it > 0 } ?: (Calendar.getInstance().timeInMillis / 1000)
        val totalCost = order?.totalCost ?: ""
        inspectionTimer = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map { freeSeconds - (Calendar.getInstance().timeInMillis / 1000 - start).toInt() }
            .takeUntil { it <= 0 }
            .subscribe { left ->
                val subject = mapActivity.subject ?: return@subscribe
                if (left > 0) {
                    subject.onNext(ObjectInspect(0, totalCost, left, String.format("%02d:%02d", left / 60, left % 60)))
                } else {
                    subject.onNext(ObjectInspect(1, totalCost))
                }
            }
    }

    /**
     * Ends the countdown and tells the dialogs to hide it.
     */
    fun stopInspectionTimer() {
        inspectionTimer?.dispose()
        inspectionTimer = null
        Preferences.timerInspect = 0
        mapActivity.subject?.onNext(ObjectInspect(1, ""))
    }

    fun setButtonNegative(button: Button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ContextCompat.getColor(mapActivity, R.color.negativeStateColor)))
        button.setTextColor(ContextCompat.getColor(mapActivity, R.color.colorOnAccent))
    }

    fun setButtonNeutral(button: Button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ContextCompat.getColor(mapActivity, R.color.neutralButton)))
        button.setTextColor(ContextCompat.getColor(mapActivity, R.color.colorOnAccent))
    }

    /**
     * Shrinks the car image of the new car sheet once it is laid out.
     */
    fun setUpImageCar() {
        mapActivity._BottomSheet?.post(CarImageLayoutUpdater(mapActivity))
    }

    /**
     * Fills the help dialog with the company's phone and e-mail and shows it.
     */
    fun setupHelpDialogView(view: View) {
        val company = brandingInfo?.company
        val phone = company?.phoneNumber.orEmpty()
        val email = company?.email?.takeIf { it.isNotEmpty() } ?: mapActivity.getString(R.string.supportEmail)
        view.findViewById<TextView>(R.id.help_phone)?.apply {
            if (phone.isEmpty()) {
                visibility = View.GONE
            } else {
                text = mapActivity.getString(R.string.phone_call, phone)
                setOnClickListener { mapActivity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))) }
            }
        }
        view.findViewById<TextView>(R.id.help_email)?.apply {
            text = email
            setOnClickListener {
                mapActivity.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")),
                    mapActivity.getString(R.string.send_email_title)
                ))
            }
        }
        AlertDialog.Builder(mapActivity)
            .setView(view)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Books the selected car for the given organisation (null: a personal trip).
     */
    fun bookCarClick(organizationId: String?) {
        Analytics.event(Analytics.AnalyticsEvent.ride_book_tap, "", 0)
        mapActivity.mapPresenter.onBookCarClick(organizationId)
    }

    /**
     * Confirmation before each rent step; codes are MapView.ConfirmCode.
     */
    fun showConfirmDialog(confirmCode: Int, bluetoothState: Int, freeBookMinutes: Int) {
        val userData = mapActivity.sessionRepository?.userData
        val orderState = mapActivity.sessionRepository?.orderState
        when (confirmCode) {
            MapView.ConfirmCode.BOOK_THE_CAR ->
                DialogWithAgreement.getDialog(
                    {
                        val organizations = userData?.allowedOrganizations.orEmpty()
                        if (organizations.isNotEmpty()) {
                            // The user picks a corporate or personal trip; the dialog calls
                            // bookCarClick with its choice.
                            CorporateTripDialogFragment.newInstance(organizations)
                                .show(mapActivity.supportFragmentManager, "corporateTrip")
                        } else {
                            bookCarClick(null)
                        }
                    },
                    { ShowUrlService.showUrl(mapActivity, brandingInfo?.links?.licenceAgreementUrl) },
                    freeBookMinutes
                ).show(mapActivity.supportFragmentManager, "confirmBook")
            MapView.ConfirmCode.OPEN_CAR ->
                showStepDialog(mapActivity.getString(R.string.open_car_confirm_message), bluetoothState, OpenCarDialogListener(mapActivity), "confirmOpen")
            MapView.ConfirmCode.PARK_CAR ->
                if (configRepository.askForPhotosOnPark) {
                    showDamagePhotoDialog(brandingInfo?.settings?.minPhotoCountOnPark ?: 0, R.string.park_car_button, ParkCarAction(mapActivity))
                } else {
                    showStepDialog(mapActivity.getString(R.string.park_car_confirm_message), bluetoothState, ParkCarDialogListener(mapActivity), "confirmPark")
                }
            MapView.ConfirmCode.FINISH_RENT -> {
                val askForPhotos = (orderState == OrderState.Drive && configRepository.askForPhotosOnFinishFromDrive) ||
                    (orderState == OrderState.Park && configRepository.askForPhotosOnFinishFromPark)
                if (askForPhotos) {
                    showDamagePhotoDialog(brandingInfo?.settings?.minPhotoCountOnFinishOrder ?: 0, R.string.finish_rent) {
                        mapActivity.mapPresenter.onFinishRentButtonClick()
                    }
                } else {
                    showStepDialog(mapActivity.getString(R.string.finish_rent_confirm_message), 0, FinishRentDialogListener(mapActivity), "confirmFinish")
                }
            }
            MapView.ConfirmCode.FINISH_BOOK ->
                showStepDialog(mapActivity.getString(R.string.cancel_reservation), 0, FinishRentDialogListener(mapActivity), "confirmCancelBook")
            else -> KotlinUtils.log("MapActivityKt.showConfirmDialog unknown code $confirmCode")
        }
    }

    /**
     * Yes/no dialog for a rent step. While the car's Bluetooth key is around (state above 0) the
     * dialog also carries the Bluetooth open/lock button.
     */
    private fun showStepDialog(message: String, bluetoothState: Int, listener: DialogAndroidAlert.DelegateDialogAndroid, tag: String) {
        if (bluetoothState > 0) {
            AlertDialog.Builder(mapActivity)
                .setMessage(message)
                .setView(BluetoothControlButtonFactory(mapActivity, bluetoothState).invoke())
                .setPositiveButton(R.string.yes) { _, _ -> listener.onSuccess() }
                .setNegativeButton(R.string.no) { _, _ -> listener.onCancel() }
                .show()
        } else {
            DialogAndroidAlert.getDialogAlertAndroid(
                message,
                mapActivity.getString(R.string.yes),
                mapActivity.getString(R.string.no),
                listener
            ).show(mapActivity.supportFragmentManager, tag)
        }
    }

    /**
     * Dialog that collects photos of the car before parking or finishing; its button runs the
     * action once at least minPhotos photos are taken (or the user agrees to go on without them).
     */
    private fun showDamagePhotoDialog(minPhotos: Int, buttonText: Int, action: () -> Unit) {
        this.minPhotos = minPhotos
        this.photoDialogAction = action
        val maxPhotos = MAX_DAMAGE_PHOTOS
        val oneByOne = BooleanRef().apply { element = true }
        val presenter = mapActivity.mapPresenter
        presenter.mDamagePhotos.clear()

        val dialogView = mapActivity.layoutInflater.inflate(R.layout.dialog_damage_photos, null)
        val recycler = dialogView.findViewById<RecyclerView>(R.id.photo_recycler)
        recycler.layoutManager = LinearLayoutManager(mapActivity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = CarReportDialogFragment.PhotoRecyclerViewAdapter(presenter.mDamagePhotos)
        adapter.removePhotoCallback = DamagePhotoCallback(mapActivity, dialogView, maxPhotos, minPhotos, this, oneByOne)
        recycler.adapter = adapter
        mapActivity.mDamagePhotosRecyclerView = recycler
        mapActivity.mDamagesPhotoRecyclerViewAdapter = adapter

        val takePhotoButton = dialogView.findViewById<Button>(R.id.take_photo_button)
        mapActivity._ButtonTakePhoto = takePhotoButton
        mapActivity._nonPhoto = dialogView.findViewById(R.id.no_photo_message)
        takePhotoButton.text = mapActivity.getString(R.string.take_photo_of_damages) + " (0 из " + maxPhotos + ")"
        takePhotoButton.setOnClickListener { takePicture(mapActivity, minPhotos, oneByOne, maxPhotos, dialogView, this) }
        mapActivity._nonPhoto?.setOnClickListener { takePicture(mapActivity, minPhotos, oneByOne, maxPhotos, dialogView, this) }

        val finishButton = dialogView.findViewById<Button>(R.id.finishRentButton)
        finishButton.setText(buttonText)
        finishButton.background = ContextCompat.getDrawable(
            mapActivity,
            if (minPhotos <= 0) R.drawable.button_background_positive else R.drawable.button_background_inactive
        )
        finishButton.setOnClickListener { proceed(presenter, this, mapActivity, false) }

        photoDialog = AlertDialog.Builder(mapActivity)
            .setView(dialogView)
            .setOnDismissListener {
                mapActivity.mDamagePhotosRecyclerView = null
                mapActivity.mDamagesPhotoRecyclerViewAdapter = null
                mapActivity._ButtonTakePhoto = null
                mapActivity._nonPhoto = null
            }
            .show()
    }

    /**
     * Asks whether to pay the debt now; ZeroBalanceDialogListener pays it.
     */
    fun showDebtDialog() {
        DialogAndroidAlert.getDialogAlertAndroid(
            mapActivity.getString(R.string.negative_balance_dialog_message),
            mapActivity.getString(R.string.pay_now),
            mapActivity.getString(R.string.cancel),
            ZeroBalanceDialogListener(mapActivity, this)
        ).show(mapActivity.supportFragmentManager, "debtDialog")
    }

    companion object {
        const val MAX_DAMAGE_PHOTOS = 3
    }
}

/**
 * Opens the camera for one more damage photo (or, when photos need not be taken one by one, a
 * chooser that also offers the gallery). MapActivity.onActivityResult adds the result to the
 * presenter's photos.
 */
fun takePicture(
    activity: MapActivity,
    minPhotos: Int,
    inspectPhotosOneByOne: BooleanRef,
    maxPhotos: Int,
    dialogView: View,
    owner: MapActivityKt
) {
    val photos = activity.mapPresenter.mDamagePhotos
    dialogView.findViewById<TextView>(R.id.finishRentButton)?.background = ContextCompat.getDrawable(
        owner.mapActivity,
        if (photos.size >= minPhotos) R.drawable.button_background_positive else R.drawable.button_background_inactive
    )
    if (photos.size >= maxPhotos) {
        dialogView.findViewById<TextView>(R.id.take_photo_button)?.isEnabled = false
        Toast.makeText(activity, activity.getString(R.string.count_image_photo_rent), Toast.LENGTH_SHORT).show()
        return
    }
    val uri: Uri = try {
        val file = Injector.getInstance().provideApplicationComponent().imageUtils
            .createFile(online.lanvavex.app.utils.ImageUtils.FileType.JPEG).absoluteFile
        KotlinUtils.getFileProviderUri(file)
    } catch (e: IOException) {
        Toast.makeText(activity, "Error occurred while creating the File", Toast.LENGTH_SHORT).show()
        return
    }
    MapActivity.mOutputFileUri = uri
    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
    val intent = if (inspectPhotosOneByOne.element) {
        cameraIntent
    } else {
        Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), activity.getString(R.string.pick_photo_intent_title))
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
    }
    activity.startActivityForResult(intent, MapActivity.REQUEST_IMAGE_CAPTURE)
}

/**
 * The damage-photo dialog's finish button: with enough photos (or force) the dialog closes and
 * the pending park/finish action runs; otherwise the user is asked to go on without them.
 */
fun proceed(presenter: MapPresenter, owner: MapActivityKt, activity: MapActivity, force: Boolean) {
    if (!force && presenter.mDamagePhotos.size < owner.minPhotos) {
        DialogAndroidAlert.getDialogAlertAndroid(
            activity.getString(R.string.pleaseAddAtLeastNPhotos, owner.minPhotos) + "\n" + activity.getString(R.string.proceed_without_photos_message),
            activity.getString(R.string.yes),
            activity.getString(R.string.no),
            ProceedDialogListener(presenter, owner, activity)
        ).show(activity.supportFragmentManager, "proceedWithoutPhotos")
        return
    }
    owner.photoDialog?.dismiss()
    owner.photoDialog = null
    val action = owner.photoDialogAction
    owner.photoDialogAction = null
    action?.invoke()
}
