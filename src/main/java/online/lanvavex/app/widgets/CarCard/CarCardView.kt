/*
 * Shows a bottom card for one vehicle. It inflates one of two layouts depending on the is_any_time
 * resource flag, reads a panel configuration from the behavior.json asset, and wires technician
 * buttons that send admin commands through RestApi. The host first injects its collaborators and
 * callbacks through the setters, then calls setState with a CarCardModel. setState sets up the
 * drive and park widgets at once, then fetches rates for the car and hands them to fillPanel.
 * fillPanel walks the configured rows for the current order stage and vehicle type, showing,
 * filling and wiring each matching block. The stored carCardModel, userData, the countdown timer
 * and its isRunning flag are shared state read by later calls, so setState must run before
 * setUserData, the technician buttons, or any update method that reads carCardModel.
 */
package online.lanvavex.app.widgets.CarCard

import android.content.Context
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.AvailableRates
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.NextApp
import online.lanvavex.app.R
import online.lanvavex.app.ShowUrlService
import online.lanvavex.app.TranslationTable
import online.lanvavex.app.data.net.BackendServiceKt.Result
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.OrderState
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.widgets.LicencePlate
import online.lanvavex.app.widgets.LicencePlateBy
import online.lanvavex.app.widgets.LicencePlateCz
import online.lanvavex.app.widgets.LicencePlateEmpty
import online.lanvavex.app.widgets.LicencePlateGe
import online.lanvavex.app.widgets.LicencePlateKz
import online.lanvavex.app.widgets.LicencePlateLv
import online.lanvavex.app.widgets.LicencePlateRus
import online.lanvavex.app.widgets.LicencePlateSimple
import online.lanvavex.app.widgets.LicencePlateUa
import online.lanvavex.app.widgets.LicensePlateScooter
import online.lanvavex.app.widgets.RoundedProgressDialog
import org.json.JSONObject

@Suppress("MemberVisibilityCanBePrivate")
class CarCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Used only to log the chosen panel config in fillPanel.
     */
    private val TAG: String = "NEW_CAR_CARD"
    /**
     * Id of the licence plate view last added to rootCardView; -1 means none has been added yet.
     * fillPanel removes the view with this id before adding a new plate, so repeated calls do not
     * stack plates on top of each other.
     */
    private var licensePlateViewId = -1

    /**
     * Initialised only in the is_any_time branch of init. fillPanel reads it only under the same
     * flag; reading it with the flag off would throw UninitializedPropertyAccessException.
     */
    private lateinit var snapOnScrollListener : SnapOnScrollListener

    /**
     * Parsed once at construction. fillPanel asks it for the row list that matches the order stage
     * and vehicle type.
     */
    private lateinit var cardCarConfig: CarCardConfig

    init {
        // Picks the layout by the is_any_time flag. In the is_any_time layout, a PagerSnapHelper
        // makes the rates RecyclerView settle on one item at a time. A SnapOnScrollListener built
        // on the same helper is attached as well, and fillPanel later points it at the
        // RatesAdapter so the adapter hears snap position changes.
        val inflate = if (resources.getBoolean(R.bool.is_any_time)) {
            val view = inflate(context, R.layout.anytime_car_card_new_1, this)
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.ratesBlock))
            snapOnScrollListener = SnapOnScrollListener(pagerSnapHelper)
            findViewById<RecyclerView>(R.id.ratesBlock).addOnScrollListener(snapOnScrollListener)
            view
        } else inflate(context, R.layout.car_card_new_1, this)

        // Runs during construction. AssetManager.open throws IOException when the asset is
        // missing, and readConfig does not catch it, so a missing behavior.json makes creating the
        // view fail.
        cardCarConfig = readConfig("behavior.json")
        inflate.findViewById<TextView>(ru.maturcar.app.R.id.corporateTextView)?.text = TranslationTable.getString(R.string.corporate)
        // One callback shared by every technician button. Success hides the loading dialog first,
        // then toasts the userMessage of the JSON response object if there is one. Any parse or
        // cast problem is caught, and by then the dialog is already hidden.
        val callback = object : RestApi.ResponseCallback<String> {
            override fun onSuccess(result: String) {
                showLoadingDialog(false)
                try {
                    val json = JSONObject(result)
                    // opt returns null for a missing response key, so no toast appears. A response
                    // that is not an object, or a userMessage that is missing or not a string,
                    // throws in the cast and lands in the catch below.
                    json.opt("response")?.let {
                        val message = (it as JSONObject).opt("userMessage") as String
                        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                }
            }

            // On failure the dialog is hidden and the error text from the backend is toasted
            // unchanged.
            override fun onDataNotAvailable(errorCode: Int, errorMessage: String) {
                showLoadingDialog(false)
                android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_LONG).show()
            }
        }
        // Each technician button shows the blocking dialog and then sends one admin command for
        // the car held in carCardModel; the shared callback hides the dialog again. These handlers
        // need setState to have set carCardModel and setRestApi to have supplied an api before a
        // tap.
        inflate.findViewById<ImageButton>(R.id.technicianMakeCarAvailable).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSetCarAvailable(carCardModel.id, true, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianMakeCarUnavailable).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSetCarAvailable(carCardModel.id, false, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianLock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminLock(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianUnlock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnlock(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianBlock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminBlock(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianUnblock).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnblock(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianSwitchToDrive).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSwitchToDrive(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianSwitchToPark).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminSwitchToPark(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianFinishOrder).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminFinishOrder(carCardModel.id, callback)
        }
        inflate.findViewById<ImageButton>(R.id.technicianBeep).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminBeep(carCardModel.id, callback)
        }
        // fillPanel shows this button only for scooters and hides it for every other vehicle type.
        inflate.findViewById<ImageButton>(R.id.technicianUnlockBattery).setOnClickListener {
            showLoadingDialog(true)
            restApi?.adminUnlockBattery(carCardModel.id, callback)
        }
    }

    /**
     * Set by setState. Read by the technician buttons, the drive-state helpers and
     * updateCurrentRateName, all of which assume setState has already run.
     */
    private lateinit var carCardModel: CarCardModel

    /**
     * Injected by setRestApi. While it is null, every network call made through the ?. chains is
     * skipped.
     */
    private var restApi: RestApi? = null
    /**
     * Supplies the rates link for SHOW_RATES_LINK_BUTTON and the fallback free booking time in
     * getFreeBookMinutes.
     */
    private var brandingInfo: BrandingInfo? = null
    /**
     * Host callbacks, each stored by its matching setter. All are optional; the buttons call them
     * with ?.invoke, so a null callback makes its button do nothing when tapped.
     */
    private var onTariffInfoClicked: ((rateId: String?, packId: String?) -> Unit)? = null
    private var onReservePressed: ((rateId: String?) -> Unit)? = null
    private var onGetDirectionPressed: (() -> Unit)? = null
    private var onUnlockPressed: (() -> Unit)? = null
    private var onBeepHornPressed: (() -> Unit)? = null
    private var onLockUnlockPressed: (() -> Unit)? = null
    private var onLockPressed: (() -> Unit)? = null
    private var onCancelBookPressed: (() -> Unit)? = null
    private var onFinishPressed: (() -> Unit)? = null
    private var onScanQrCodePressed: (() -> Unit)? = null
    private var onTellAboutProblemPressed: (() -> Unit)? = null
    private var onActClicked: (() -> Unit)? = null
    private var onRefuelPressed: (() -> Unit)? = null
    private var changePeekHeight: ((height: Int) -> Unit)? = null
    private var onFinishSetState: (() -> Unit)? = null
    private var onWarmUpClicked: (() -> Unit)? = null
    private var onChangeTariffPressed: (() -> Unit)? = null
    /**
     * Internal rather than private like the other callbacks, so other classes in the module can
     * read it. setOnTariffPressed stores a callback taking String?, which fits this String-typed
     * slot because it accepts any String.
     */
    internal var onTariffPressed: ((rateIdOrPackId: String) -> Unit)? = null
    /**
     * Countdown over a car ticket's remaining validity. It is paired with isRunning so that only
     * one countdown runs at a time.
     */
    private var timer: CountDownTimer? = null

    /**
     * When setSquareButton has set this, it takes the place of the layout's TwoLineButton for the
     * main action. A plain Button has no subtitle, so any subtitle is dropped.
     */
    private var functionalSquareButton: Button? = null

    private var bookRate: String? = null

    /**
     * Set by setUserData and used for the current order's cost, free booking time and state
     * duration. It is separate from the repository user data that setState and fillPanel read to
     * find the order stage.
     */
    private var userData: UserData? = null

    /**
     * True while the countdown runs. startCountDownTimer ignores calls while it is true; onFinish
     * and stopDriveTimer set it back to false.
     */
    private var isRunning: Boolean = false

    /**
     * Used only as a source of user data for free booking time. When it is null,
     * getFreeBookMinutes falls back to the branding settings.
     */
    private var sessionRepository: SessionRepository? = null

    /**
     * Created on the first showLoadingDialog(true) call and reused after that.
     */
    private var mLoadingDialog: RoundedProgressDialog? = null
    /**
     * Replaced on every RATES row. The reserve buttons read the selected rate id from whichever
     * adapter was built last, or pass null if no rates row has been shown yet.
     */
    private var ratesAdapter: RatesAdapter? = null


    /**
     * Shows or hides one progress dialog. The isShowing check stops repeated show calls from
     * showing it twice, and hiding does nothing if the dialog was never created or is already
     * hidden. With showPromoWhileProcessingOperation set, the processing text becomes the title
     * and a bold, larger invite message fills the body; otherwise the processing text is the
     * message.
     */
    fun showLoadingDialog(show: Boolean) {
        if (show) {
            Log.i("lanvavex", "Show loading")
            if (mLoadingDialog == null) {
                mLoadingDialog = RoundedProgressDialog(context)
            }
            if (!mLoadingDialog!!.isShowing) {
                if (resources.getBoolean(R.bool.showPromoWhileProcessingOperation)) {
                    mLoadingDialog?.setTitle(TranslationTable.getString(R.string.processing_request))

                    val msg = TranslationTable.getString(R.string.invite_friend_by_promo)
                    val spannableString = SpannableString(msg)
                    // Both spans cover the whole message, from 0 to its length; 1.1f scales the
                    // text to 110 percent of its normal size.
                    spannableString.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(RelativeSizeSpan(1.1f), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mLoadingDialog?.setMessage(spannableString)
                } else {
                    mLoadingDialog?.setMessage(TranslationTable.getString(R.string.processing_request))
                }

                // Not cancellable, so the back key cannot close it; only showLoadingDialog(false)
                // dismisses it.
                mLoadingDialog?.setCancelable(false)
                mLoadingDialog?.show()
            }
        } else {
            Log.i("lanvavex", "Hide loading")
            if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
                mLoadingDialog?.dismiss()
            }
        }

    }



    /**
     * Reads the whole asset into a string using the platform default charset and passes it to the
     * parser's getInstance, then returns the parsed config.
     */
    private fun readConfig(name: String): CarCardConfig {
        val inputStream = context.assets.open(name)
        val buffer = inputStream.readBytes()
        val json = String(buffer, Charset.defaultCharset())
        inputStream.close()

        val parser = CarCardConfigParser.getInstance(json)
        return parser.config
    }

    /**
     * Maps the repository order state to the card's stage. Any state other than the four listed
     * falls to the else branch, so the card treats it as having no order.
     */
    fun orderStateToOrderStage(orderState: OrderState): OrderStage = when (orderState) {
        OrderState.Book -> OrderStage.BOOK
        OrderState.Inspect -> OrderStage.INSPECT
        OrderState.Drive -> OrderStage.DRIVE
        OrderState.Park -> OrderStage.PARK
        else -> OrderStage.NO_ORDER
    }

    
    /**
     * Rebuilds the card for one car from the configured rows. The stage comes from the
     * repository's current user data: it finds the order whose car id matches, and with no match
     * the stage is NO_ORDER. If the config has a panel for that stage and vehicle type, five
     * shared widgets are hidden first, then each row turns on and fills only its own block. If
     * there is no panel config, the rows are not touched.
     */
    fun fillPanel(carCardModel: CarCardModel, rates: AvailableRates) {

    val userData = Injector.getInstance().provideSessionComponent().sessionRepository.userData
    val userOrder = userData?.orders?.find { it.car?.getId() == carCardModel.id }
    val orderStage = userOrder?.let { orderStateToOrderStage(it.state) } ?: OrderStage.NO_ORDER


    // Runs before the config lookup, so the battery button's visibility is set even when no panel
    // is configured for this stage.
    findViewById<ImageButton>(R.id.technicianUnlockBattery)?.visibility = if (carCardModel.vehicleType == VehicleType.SCOOTER) View.VISIBLE else View.GONE

    val config =
        cardCarConfig.getPanelForStateAndVehicleType(orderStage, carCardModel.vehicleType)

    if (config != null) {
        Log.e(TAG, config.toString())
        // Reset on every call so that a block shown for an earlier stage does not stay visible
        // now; a row below has to show it again.
        findViewById<TwoLineButton>(R.id.functionalButton)?.visibility = View.GONE
        findViewById<TwoLineButton>(R.id.scanQrButton)?.visibility = View.GONE
        findViewById<Button>(R.id.finishOrCancelButton)?.visibility = View.GONE
        findViewById<CurrentRateView>(R.id.currentOrderBlock)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.ratesBlock)?.visibility = View.GONE

        // Rows apply in config order. Where two rows touch the same widget, the later one wins;
        // for example, TELL_ABOUT_THE_PROBLEM hides directionsBlock even if DIRECTIONS showed it
        // earlier.
        config.rows.forEach { item ->
            when (item.id) {
                CarCardRow.DIRECTIONS -> {
                    findViewById<TextView>(R.id.textGetDirections)?.text =
                        TranslationTable.getString(R.string.get_directions)
                    // The model's directionAddress appears at once; the geocoder result below
                    // replaces it when it arrives.
                    findViewById<View>(R.id.directionsBlock).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.directionAddress).text =
                        carCardModel.directionAddress
                    findViewById<View>(R.id.directionsBlock).setOnClickListener {

                        onGetDirectionPressed?.invoke()
                    }

                    // Reverse geocodes the car position on an io thread into text made of house
                    // number and street. A missing house number becomes empty, and a missing
                    // street or the literal Unnamed Road blanks both parts. For example, a null
                    // number with street Main gives " Main", and an Unnamed Road street gives a
                    // single space, which counts as blank below.
                    val addressSingle = Single.fromCallable {
                        val geoCoder = Geocoder(context)
                        var addresses: List<Address>? = null
                        var answer = ""
                        // Asks for at most one result. Geocoder.getFromLocation can throw
                        // IOException when the service is unavailable; the exception reaches the
                        // error handler below and the earlier text stays.
                        addresses = geoCoder.getFromLocation(
                            carCardModel.lat,
                            carCardModel.lng,
                            1
                        )
                        val address = if (addresses?.isNotEmpty() == true) addresses?.get(0) else null
                        address?.let {
                            var subThoroughfare = it.subThoroughfare
                            var thoroughfare = it.thoroughfare
                            if (it.subThoroughfare == null) subThoroughfare = ""
                            if (it.thoroughfare == null || it.thoroughfare == "Unnamed Road") {
                                subThoroughfare = ""
                                thoroughfare = ""
                            }
                            answer = "$subThoroughfare $thoroughfare"
                        }
                        answer
                    }.map { addr ->
                        if (addr.isBlank()) {
                            // A blank address falls back to the distance from the device's best
                            // last known location. Over 1000 m it shows kilometres with one
                            // decimal, with no location it shows the build-route text, and
                            // otherwise whole metres. For example, 1534.7 m shows 1.5 followed by
                            // the km string, and 830.9 m shows 830 followed by the m string;
                            // exactly 1000 m still shows as metres.
                            val location = getLastKnownLocation()
                            val distance = location?.let {
                                val carLocation = Location("car location").apply {
                                    longitude = carCardModel.lng
                                    latitude = carCardModel.lat
                                }
                                it.distanceTo(carLocation)
                            }?.toFloat() ?: -1f
                            val distanceText = when {
                                distance > 1000 -> String.format("%1.1f " + resources.getString(R.string.km), distance / 1000)
                                distance == -1f -> resources.getString(R.string.build_route)
                                else -> "${distance.toInt()} " + resources.getString(R.string.m)
                            }
                            distanceText
                        } else {
                            addr
                        }
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())


                    // Applies the text on the main thread. Errors, including geocoder failures,
                    // are only printed.
                    addressSingle.subscribe({
                        findViewById<TextView>(R.id.directionAddress).text = it
                    }, {
                        it.printStackTrace()
                    })
                }

                // Two versions of the brief block. The is_any_time branch shows the name, a plain
                // fuel percentage and a plate to the right of the name. The other branch formats
                // fuel or battery from string resources, hides a zero level, puts the plate above
                // blockWrapper, and also handles the scooter per-minute price and the scooter
                // number text.
                CarCardRow.BRIEF -> {
                    if (resources.getBoolean(R.bool.is_any_time)) {
                        findViewById<Group>(R.id.briefBlock).visibility = View.VISIBLE
                        Glide.with(this)
                            .load(Constants.getImageUrl(carCardModel.imageUrl))
                            .into(findViewById<ImageView>(R.id.carImage))

                        findViewById<TextView>(R.id.vehicleNameTextView).text =
                            carCardModel.vehicleName
                        // %d%% prints the number followed by a literal percent sign; for example,
                        // 75 gives 75%.
                        findViewById<TextView>(R.id.fuelLevelTextView).text =
                            String.format("%d%%", carCardModel.fuelLevel)
                        // The simple plate is a fixed view in the layout, so it is only updated.
                        // Every other plate is a new view created on each call.
                        if (resources.getBoolean(R.bool.is_license_plate_simple)) {

                            val licensePlate = findViewById<LicencePlateSimple>(R.id.licencePlate)
                            licensePlate.setCarNumber(carCardModel.regNumber)
                        } else {

                            val licensePlate: LicencePlate =
                                if (carCardModel.vehicleType == VehicleType.SCOOTER) LicensePlateScooter(
                                    context
                                )
                                else getLicensePlateViewForCountry(carCardModel.licencePlateCountry)

                            // Removing the previous plate by its stored id keeps exactly one plate
                            // in rootCardView across repeated fillPanel calls.
                            if (licensePlateViewId != -1) {
                                findViewById<ConstraintLayout>(R.id.rootCardView).removeView(
                                    findViewById<View>(
                                        licensePlateViewId
                                    )
                                )
                            }

                            licensePlate.setCarNumber(carCardModel.regNumber)
                            // A generated id lets the constraints below, and the removal on the
                            // next call, refer to this plate. The image's bottom is then tied to
                            // the plate's bottom, and the fuel text's bottom to the plate's top.
                            licensePlate.id = ViewCompat.generateViewId()
                            licensePlateViewId = licensePlate.id
                            (findViewById<ImageView>(R.id.carImage).layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
                                licensePlate.id
                            (findViewById<TextView>(R.id.fuelLevelTextView).layoutParams as ConstraintLayout.LayoutParams).bottomToTop =
                                licensePlate.id
                            // The margins set here are in raw pixels, not dp. The plate is pinned
                            // to the top of rootCardView and starts at the end of the vehicle
                            // name.
                            findViewById<ConstraintLayout>(R.id.rootCardView).addView(
                                licensePlate,
                                ConstraintLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    marginEnd = 32
                                    marginStart = 32
                                    topToTop = findViewById<ConstraintLayout>(R.id.rootCardView).id
                                    startToEnd =
                                        findViewById<TextView>(R.id.vehicleNameTextView).id
                                })
                        }


                    } else {
                        // Brief block
                        findViewById<Group>(R.id.briefBlock).visibility = View.VISIBLE
                        Glide.with(this)
                            .load(Constants.getImageUrl(carCardModel.imageUrl))
                            .into(findViewById<ImageView>(R.id.carImage))

                        // Scooters get the battery text and a scooter plate; other vehicles get
                        // the fuel text and a plate chosen by country code.
                        val licensePlate: LicencePlate =
                            if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                                findViewById<TextView>(R.id.fuelLevelTextView).text =
                                    String.format(
                                        context.getString(R.string.batteryLevelFormat),
                                        carCardModel.fuelLevel
                                    )
                                LicensePlateScooter(
                                    context
                                )
                            } else {
                                findViewById<TextView>(R.id.fuelLevelTextView).text =
                                    String.format(
                                        context.getString(R.string.fuelLevelFormat),
                                        carCardModel.fuelLevel
                                    )
                                getLicensePlateViewForCountry(carCardModel.licencePlateCountry)
                            }

                        // Only a level of exactly 0 hides the text; any other value keeps it
                        // visible.
                        if (carCardModel.fuelLevel == 0) {
                            // скрываем надпись
                            findViewById<TextView>(R.id.fuelLevelTextView).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.fuelLevelTextView).visibility =
                                View.VISIBLE
                        }

                        findViewById<TextView>(R.id.vehicleNameTextView).text =
                            carCardModel.vehicleName

                        if (licensePlateViewId != -1) {
                            findViewById<ConstraintLayout>(R.id.rootCardView).removeView(
                                findViewById<View>(
                                    licensePlateViewId
                                )
                            )
                        }

                        licensePlate.setCarNumber(carCardModel.regNumber)
                        licensePlate.id = ViewCompat.generateViewId()
                        licensePlateViewId = licensePlate.id
                        (findViewById<ImageView>(R.id.carImage).layoutParams as ConstraintLayout.LayoutParams).bottomToBottom =
                            licensePlate.id
                        (findViewById<TextView>(R.id.fuelLevelTextView).layoutParams as ConstraintLayout.LayoutParams).bottomToTop =
                            licensePlate.id
                        findViewById<ConstraintLayout>(R.id.rootCardView).addView(
                            licensePlate,
                            ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                bottomMargin = 8
                                topMargin = 8
                                // The plate sits above blockWrapper, starts where the fuel text
                                // starts, and has 8 px top and bottom margins.
                                bottomToTop = findViewById<ConstraintLayout>(R.id.blockWrapper).id
                                startToStart = findViewById<TextView>(R.id.fuelLevelTextView).id
                            })

                        // For scooters whose pack list is empty but not null, with exactly one
                        // per-minute rate and no order, minuteRate shows that rate's drive price.
                        // Prices come in hundredths: whole units are shown when there is no
                        // remainder, otherwise the decimal value. For example, with integer prices
                        // 300 gives 3 and 250 gives 2.5. A non-zero UnlockPrice adds a first line
                        // with its whole units and the activation text; for example, 150 shows 1
                        // plus the currency and activation text, then +, then the per-minute price
                        // on the next line.
                        if (carCardModel.vehicleType == VehicleType.SCOOTER) {

                            if (rates.mRatePacks != null && rates.mRatePacks.isEmpty()) {
                                if (rates.mPerMinuteRates.size == 1 && orderStage == OrderStage.NO_ORDER) {
                                    var ParkRate =
                                        rates.mPerMinuteRates[0].DriveRate.div(100).toString()
                                    if (rates.mPerMinuteRates[0].DriveRate
                                            .toDouble() / 100 - rates.mPerMinuteRates[0].DriveRate
                                            .div(100) > 0
                                    ) ParkRate = rates.mPerMinuteRates[0].DriveRate
                                        .toDouble().div(100).toString()

                                    ParkRate += " ${carCardModel.currencyMin}"
                                    if (rates.mPerMinuteRates[0].UnlockPrice != 0)
                                        ParkRate =
                                            "${rates.mPerMinuteRates[0].UnlockPrice / 100} ${carCardModel.currency} ${resources.getString(
                                                R.string.activation
                                            )} +\n$ParkRate"
                                    findViewById<TextView>(R.id.minuteRate).text = ParkRate
                                    findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE
                                } else {
                                    // Several rates, or an existing order, hide the single-price
                                    // text, since it describes just one rate.
                                    findViewById<TextView>(R.id.minuteRate).visibility = View.GONE
                                }
                            } else findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE


                        } else findViewById<TextView>(R.id.minuteRate).visibility = View.VISIBLE

                        // Scooters show the number in scooterNumber, padded with two spaces on
                        // each side, and keep the plate invisible; cars show the plate and hide
                        // scooterNumber.
                        if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                            licensePlate.visibility = View.INVISIBLE
                            findViewById<TextView>(R.id.scooterNumber).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.scooterNumber).text =
                                "  ${carCardModel.regNumber}  "

                        } else {
                            licensePlate.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.scooterNumber).visibility = View.INVISIBLE
                        }


                        // INVISIBLE keeps the plate's size in the layout, so the image and fuel
                        // text constrained to it keep their positions even when the number is
                        // empty.
                        if (licensePlate.visibility == View.VISIBLE) {
                            // Если регномер пустой скрываем панель с номером
                            if (carCardModel.regNumber == "")
                                licensePlate.visibility = View.INVISIBLE
                            else licensePlate.visibility = View.VISIBLE

                        }

                        if (findViewById<TextView>(R.id.scooterNumber).visibility == View.VISIBLE) {
                            // Если регномер пустой скрываем панель с номером
                            if (carCardModel.regNumber == "")
                                findViewById<TextView>(R.id.scooterNumber).visibility =
                                    View.INVISIBLE
                            else findViewById<TextView>(R.id.scooterNumber).visibility =
                                View.VISIBLE

                        }
                    }
                }

                // noFreeTime is true only when this.userData has an order with exactly 0 free
                // booking seconds. With no user data or no order it is false, and the subtitle
                // shows free minutes.
                CarCardRow.RESERVE_BUTTON -> {
                    val noFreeTime = this.userData?.getOrder()?.freeBookSeconds == 0L
                    val subtitle = if (noFreeTime) {
                        context.getString(R.string.no_free_time_subtitle)
                    } else {
                        // getFreeBookMinutes returns seconds, and toMinutes truncates them; for
                        // example, 899 seconds shows 14.
                        String.format(
                            context.getString(R.string.freeMinutesToReachCar),
                            TimeUnit.SECONDS.toMinutes(getFreeBookMinutes(sessionRepository?.userData))
                        )
                    }

                    // The square button takes precedence and gets only the title. The run block
                    // runs only when functionalSquareButton is null, because let here returns
                    // Unit, which is never null. The rate id is read at tap time, so it follows
                    // the adapter's selection at that moment.
                    functionalSquareButton?.let {
                        it.text = it.resources.getString(R.string.reserveTitle)
                        it.setOnClickListener { _ ->
                            onReservePressed?.invoke(ratesAdapter?.getRateId())
                        }
                        it.visibility = View.VISIBLE
                    }
                        ?: run {
                            findViewById<TwoLineButton>(R.id.functionalButton)?.also {
                                it.visibility = View.VISIBLE

                                val title = it.resources.getString(R.string.reserveTitle)

                                it.setTitle(title)
                                it.setSubtitle(subtitle)
                                it.setOnClickListener { _ ->
                                    onReservePressed?.invoke(ratesAdapter?.getRateId())
                                }
                            }
                        }
                }

                // Shows the lock action through the shared helper, wired to onLockPressed.
                CarCardRow.CLOSE_BUTTON -> {
                    setFunctionalButton(
                        TranslationTable.getString(R.string.lockTitle),
                        TranslationTable.getString(R.string.andSetParkingMode),
                        onLockPressed
                    )
                }

                // Shows the QR button with its title and subtitle; taps go to onScanQrCodePressed.
                CarCardRow.SCAN_QR_BUTTON -> {
                    findViewById<TwoLineButton>(R.id.scanQrButton).visibility = View.VISIBLE
                    findViewById<TwoLineButton>(R.id.scanQrButton).setTitle(
                        TranslationTable.getString(R.string.scanQrCodeTitle)
                    )

                    findViewById<TwoLineButton>(R.id.scanQrButton).setSubtitle(
                        TranslationTable.getString(R.string.scootersRentWillStartedTitle)
                    )

                    findViewById<TwoLineButton>(R.id.scanQrButton).setOnClickListener {
                        onScanQrCodePressed?.invoke()
                    }
                }

                // The rates link is read from brandingInfo when the button is tapped, so it is
                // null if setBrandingInfo was never called.
                CarCardRow.SHOW_RATES_LINK_BUTTON -> {

                    findViewById<Button>(R.id.showRatesButton)?.also {
                        it.visibility = View.VISIBLE
                        it.setOnClickListener { _ ->
                            ShowUrlService.showUrl(
                                it.context, brandingInfo?.links?.ratesUrl
                            )
                        }
                    }


                    findViewById<Button>(R.id.showRatesButton)?.visibility = View.VISIBLE

                }
                // Under is_any_time, the booking block's reserve button becomes an open-the-car
                // button that calls the same unlock callback.
                CarCardRow.OPEN_BUTTON -> {
                    setFunctionalButton(
                        TranslationTable.getString(R.string.unlockTitle),
                        TranslationTable.getString(R.string.and_start_the_rent_mode_subtitle),
                        onUnlockPressed
                    )
                    if (resources.getBoolean(R.bool.is_any_time)) {
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).text =
                            context.getString(R.string.open_the_car)
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton)
                            .setOnClickListener {
                                onUnlockPressed?.invoke()
                            }
                    }
                }

                // The subtitle shows whole free inspect minutes, truncated. Under is_any_time the
                // helper is called a second time, and that later title replaces the first one.
                CarCardRow.INSPECT_BUTTON -> {
                    setFunctionalButton(
                        TranslationTable.getString(R.string.unlockTitle),
                        String.format(
                            context.getString(R.string.freeMinutesToInspectTitle),
                            TimeUnit.SECONDS.toMinutes(carCardModel.freeInspectSeconds)
                        ),
                        onUnlockPressed
                    )
                    if (resources.getBoolean(R.bool.is_any_time)) {
                        setFunctionalButton(
                            TranslationTable.getString(R.string.open_and_sign_act),
                            String.format(
                                context.getString(R.string.freeMinutesToInspectTitle),
                                TimeUnit.SECONDS.toMinutes(carCardModel.freeInspectSeconds)
                            ),
                            onUnlockPressed
                        )
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton).text =
                            resources.getString(R.string.open_car_and_sign_act)
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.reserveButton)
                            .setOnClickListener {
                                onUnlockPressed?.invoke()
                            }
                        // The order total and the currency are joined with no space between them.
                        findViewById<TextView>(R.id.bookCost).text =
                            this.userData?.getOrder()?.totalCost + carCardModel.currency
                    }

                }

                // Under is_any_time the finish action goes to the main functional button with no
                // new subtitle; otherwise it uses the separate finish-or-cancel button.
                CarCardRow.FINISH_BUTTON -> {


                    if (resources.getBoolean(R.bool.is_any_time)) {
                        setFunctionalButton(
                            TranslationTable.getString(R.string.finish_rent),
                            null,
                            onFinishPressed
                        )
                    } else {
                        findViewById<Button>(R.id.finishOrCancelButton)?.also {
                            it.visibility = View.VISIBLE
                            it.text = TranslationTable.getString(R.string.finish_rent)
                            it.setOnClickListener { _ ->
                                onFinishPressed?.invoke()
                            }
                        }
                    }
                }

                // Showing the problem button also hides directionsBlock, which overrides a
                // DIRECTIONS row placed earlier in the list.
                CarCardRow.TELL_ABOUT_THE_PROBLEM -> {
                    findViewById<View>(R.id.tellAboutProblemButton).also {
                        it?.visibility = View.VISIBLE
                        it?.setOnClickListener { _ ->
                            onTellAboutProblemPressed?.invoke()
                        }
                    }

                    findViewById<View>(R.id.tellAboutProblemButton)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.directionsBlock).visibility = View.GONE
                }

                // A case-insensitive substring check: any access level that contains technician
                // shows all three panels. A null access level hides them.
                CarCardRow.TECHNICIAN_PANEL -> {
                    if (carCardModel.userAccessLevel?.lowercase()?.contains("technician") == true) {
                        findViewById<LinearLayout>(R.id.technicianPanelDirectControls).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.technicianPanelRentState).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.technicianPanelOrganizations).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.technicianPanelDirectControls).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.technicianPanelRentState).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.technicianPanelOrganizations).visibility =
                            View.GONE
                    }
                }

                // Under is_any_time the rates list is hidden when the same config also has a
                // CURRENT_RATE row, whatever their order. Otherwise a new adapter is built each
                // time, with the reserve and tariff-info callbacks as they are at this moment.
                CarCardRow.RATES -> {
                    if (config.rows.any{ it.id == CarCardRow.CURRENT_RATE } && resources.getBoolean(R.bool.is_any_time)){
                        findViewById<RecyclerView>(R.id.ratesBlock).visibility = View.GONE
                    }else{
                        findViewById<RecyclerView>(R.id.ratesBlock).visibility = View.VISIBLE

                        ratesAdapter = RatesAdapter(
                            carCardModel.vehicleType,
                            onReservePressed,
                            onTariffInfoClicked
                        )
                        // Only during DRIVE does the adapter get a pack-click handler, built from
                        // the model and this view.
                        if (orderStage == OrderStage.DRIVE)
                            ratesAdapter!!.onRatePackClick = CarCardViewTariffHandler(carCardModel, this)
                        findViewById<RecyclerView>(R.id.ratesBlock).adapter = ratesAdapter



                        // Connects the snap listener from init to the new adapter; it exists only
                        // under is_any_time.
                        if (resources.getBoolean(R.bool.is_any_time)){
                            snapOnScrollListener.setOnSnapPositionChangeListener(ratesAdapter!!)
                        }


                        // With no order, an empty or null pack list outside is_any_time hides the
                        // list for scooters; other vehicles keep the list visible without setting
                        // rates. Otherwise each rate is marked current when its id equals
                        // currentRateId, and the list is sorted with the current rate first.
                        if (orderStage == OrderStage.NO_ORDER) {
                            if (rates.mRatePacks.isNullOrEmpty() && resources.getBoolean(R.bool.is_any_time).not()) {
                                if (carCardModel.vehicleType === VehicleType.SCOOTER)
                                    findViewById<RecyclerView>(R.id.ratesBlock).visibility = View.GONE
                            }else {
                                ratesAdapter?.setAvailableRates(
                                    rates.mapAvailableRatesToRateModel()
                                        .map { it.apply { this.isCurrent = (it.id == carCardModel.currentRateId) } }
                                        .sortedWith(
                                            CurrentRateFirstComparator<RatesAdapter.Rate>()
                                        ),
                                    carCardModel.currency,
                                    carCardModel.currencyKm,
                                    carCardModel.currencyMin,
                                    item.canBuy,
                                    getFreeBookMinutes(sessionRepository?.userData)
                                )
                            }
                        } else {
                            // During an order, the current mark follows the car ticket's pack id
                            // when there is one, else currentRateId. The scooter branch only adds
                            // the check that hides the list when the pack list is empty.
                            if (carCardModel.vehicleType === VehicleType.SCOOTER) {
                                if (rates.mRatePacks?.isEmpty() == true && resources.getBoolean(R.bool.is_any_time).not()) {
                                    findViewById<RecyclerView>(R.id.ratesBlock).visibility = View.GONE
                                } else {
                                    ratesAdapter?.setAvailableRates(
                                        rates.mapAvailableRatesToRateModel().map { rate ->
                                            rate.apply {
                                                this.isCurrent = (
                                                    if (carCardModel.carTicket?.ratePackId == null)
                                                        rate.id == carCardModel.currentRateId
                                                    else rate.id == carCardModel.carTicket?.ratePackId
                                                )
                                            }
                                        }.sortedWith(
                                            CurrentRateFirstComparator2<RatesAdapter.Rate>()
                                        ),
                                        carCardModel.currency,
                                        carCardModel.currencyKm,
                                        carCardModel.currencyMin,
                                        item.canBuy,
                                        getFreeBookMinutes(sessionRepository?.userData)
                                    )
                                }
                            } else{
                                ratesAdapter?.setAvailableRates(
                                    rates.mapAvailableRatesToRateModel().map { rate ->
                                        rate.apply {
                                            this.isCurrent = (
                                                if (carCardModel.carTicket?.ratePackId == null)
                                                    rate.id == carCardModel.currentRateId
                                                else rate.id == carCardModel.carTicket?.ratePackId
                                            )
                                        }
                                    }.sortedWith(
                                        CurrentRateFirstComparator2<RatesAdapter.Rate>()
                                    ),
                                    carCardModel.currency,
                                    carCardModel.currencyKm,
                                    carCardModel.currencyMin,
                                    item.canBuy,
                                    getFreeBookMinutes(sessionRepository?.userData)
                                )
                            }
                        }
                        // Asks the host for a peek height of 450 once rates are filled; the host
                        // decides what the number means.
                        if (resources.getBoolean(R.bool.is_any_time)){
                            changePeekHeight?.invoke(450)
                        }


                    }
                }

                // Under is_any_time this row sets up the booking block. The blink button is wired
                // in every stage. In PARK the act button is hidden and the cost label reads
                // parked. When the engine cannot start, the warm-up button is red and not
                // clickable; otherwise it is gray, clickable and wired. Because RATES hides itself
                // and skips its 450 request when this row is present, 290 is then the only height
                // requested.
                CarCardRow.CURRENT_RATE -> {
                if (resources.getBoolean(R.bool.is_any_time)){
                    // While driving the card shows driveState (setState) instead of the booking block.
                    findViewById<View>(R.id.bookState).visibility = if (orderStage == OrderStage.DRIVE) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.bookState).findViewById<Button>(R.id.blinkButton)
                        .setOnClickListener {
                            onBeepHornPressed?.invoke()
                        }
                    if (orderStage == OrderStage.PARK) {
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton).visibility =
                            View.GONE
                        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).text =
                            context.getString(R.string.parked)
                    } else {
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton).visibility =
                            View.VISIBLE
                    }
                    findViewById<View>(R.id.bookState).findViewById<Button>(R.id.actButton)
                        .setOnClickListener {
                            onActClicked?.invoke()
                        }

                    if (!carCardModel.canStartEngine) {
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_warm_up_red, 0, 0, 0
                            )
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.warm_up_red
                                )
                            )
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton).isClickable =
                            false
                    } else {
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warm_up, 0, 0, 0)
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                            .setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.warm_up_gray
                                )
                            )
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton).isClickable =
                            true
                        findViewById<View>(R.id.bookState).findViewById<Button>(R.id.warmUpButton)
                            .setOnClickListener {
                                onWarmUpClicked?.invoke()
                            }
                    }
                    changePeekHeight?.invoke(290)
                }else
                if (!resources.getBoolean(R.bool.is_any_time)) {
                    // Chooses the current-rate block's button action. Scooters outside DRIVE beep.
                    // Scooters in DRIVE with an Electric lock get lock and unlock; otherwise they
                    // keep whatever action was set before. Default cars in DRIVE get refuel, and
                    // every other case beeps.
                    findViewById<CurrentRateView>(R.id.currentOrderBlock).visibility = View.VISIBLE


                    if (carCardModel.vehicleType == VehicleType.SCOOTER) {
                        when {
                            orderStage != OrderStage.DRIVE ->
                                findViewById<CurrentRateView>(R.id.currentOrderBlock)
                                    .onButtonClick(onBeepHornPressed)
                            carCardModel.currentRate?.lockParameters?.type == "Electric" -> findViewById<CurrentRateView>(
                                R.id.currentOrderBlock
                            ).onButtonClick(onLockUnlockPressed)
                        }
                    } else if (carCardModel.vehicleType == VehicleType.DEFAULT && orderStage == OrderStage.DRIVE) {
                        findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(
                            onRefuelPressed
                        )
                    } else findViewById<CurrentRateView>(R.id.currentOrderBlock).onButtonClick(
                        onBeepHornPressed
                    )

                    // Lock parameters are passed only for scooters in DRIVE. NO_ORDER and INSPECT
                    // leave the block's contents as they were.
                    when (orderStage) {
                        OrderStage.BOOK -> findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                            carCardModel.currency,
                            carCardModel.currentRate,
                            carCardModel.carTicket,
                            null,
                            carCardModel.vehicleType,
                            orderStage
                        )
                        OrderStage.DRIVE -> when (carCardModel.vehicleType) {
                            VehicleType.DEFAULT -> findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                carCardModel.currency,
                                carCardModel.currentRate,
                                carCardModel.carTicket,
                                null,
                                carCardModel.vehicleType,
                                orderStage
                            )
                            VehicleType.SCOOTER -> findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                                carCardModel.currency,
                                carCardModel.currentRate,
                                carCardModel.carTicket,
                                carCardModel.currentRate?.lockParameters,
                                carCardModel.vehicleType,
                                orderStage
                            )
                            else -> {}
                        }
                        OrderStage.PARK -> findViewById<CurrentRateView>(R.id.currentOrderBlock).update(
                            carCardModel.currency,
                            carCardModel.currentRate,
                            carCardModel.carTicket,
                            null,
                            carCardModel.vehicleType,
                            orderStage
                        )
                        else -> {}
                    }

                    // Sets the beep and refuel actions again after update; the Electric lock and
                    // unlock case is not set again.
                    if (carCardModel.vehicleType == VehicleType.SCOOTER && orderStage != OrderStage.DRIVE) findViewById<CurrentRateView>(
                        R.id.currentOrderBlock
                    ).onButtonClick(onBeepHornPressed)
                    else if (carCardModel.vehicleType == VehicleType.DEFAULT && orderStage == OrderStage.DRIVE) findViewById<CurrentRateView>(
                        R.id.currentOrderBlock
                    ).onButtonClick(onRefuelPressed)
                }
                }

                // Shows the finish-or-cancel button as cancel-booking, wired to
                // onCancelBookPressed.
                CarCardRow.CANCEL_BOOK_BUTTON -> {
                    findViewById<Button>(R.id.finishOrCancelButton)?.also {
                        it.visibility = View.VISIBLE
                        it.text = TranslationTable.getString(R.string.cancel_book_button_title)
                        it.setOnClickListener { _ ->
                            onCancelBookPressed?.invoke()
                        }
                    }
                }
                else -> {}
            }
        }
        // Under is_any_time the host is told once all rows have been applied; this also happens
        // when no panel config matched.
        if (resources.getBoolean(R.bool.is_any_time))
        onFinishSetState?.invoke()
    }
}

    /**
     * Stores the model and sets up the is_any_time park and drive widgets at once, then wires the
     * organizations button. Rates are fetched asynchronously, and fillPanel runs only when the
     * request returns, so the configured rows appear after the drive widgets. A network failure
     * still builds the panel with empty rates, while a server Error result only shows a toast and
     * leaves the panel unfilled.
     */
    fun setState(carCardModel: CarCardModel) {
        Log.d("CarLog", carCardModel.toString())
        this.carCardModel = carCardModel

        val userData =
            Injector.getInstance().provideSessionComponent().sessionRepository.userData
        val userOrder = userData?.orders?.find { it.car?.getId() == carCardModel.id }
        val orderStage =
            userOrder?.let { orderStateToOrderStage(it.state) } ?: OrderStage.NO_ORDER

        // In PARK, both the finish button inside bookState and the main action finish the rent.
        if (orderStage == OrderStage.PARK && resources.getBoolean(R.bool.is_any_time)){
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).visibility =
                View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).text =
                TranslationTable.getString(R.string.finish_rent)
            findViewById<View>(R.id.bookState).findViewById<Button>(R.id.finishOrCancelButton).setOnClickListener {
                onFinishPressed?.invoke()
            }
            setFunctionalButton(
                TranslationTable.getString(R.string.finish_rent),
                null,
                onFinishPressed
            )
        }

        // driveState is shown and made clickable and focusable only in DRIVE under is_any_time.
        if (orderStage == OrderStage.DRIVE && resources.getBoolean(R.bool.is_any_time)){

            findViewById<View>(R.id.driveState).visibility = View.VISIBLE
            findViewById<View>(R.id.driveState).isClickable = true
            findViewById<View>(R.id.driveState).isFocusable = true

            // With a car ticket the display counts down the ticket's remaining validity; without
            // one a chronometer counts up from the order's state duration.
            if (carCardModel.carTicket != null) {
                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).visibility = View.VISIBLE
                findViewById<View>(R.id.driveState).findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
                findViewById<TextView>(R.id.timeLabel).text = context.getString(R.string.timeLeft)
                // startCountDownTimer ignores this call while a countdown is already running, so a
                // refresh with a new ticket keeps the old countdown until stopDriveTimer is
                // called.
                startCountDownTimer(carCardModel.carTicket!!.validFor.days, carCardModel.carTicket!!.validFor.hours, carCardModel.carTicket!!.validFor.minutes, carCardModel.carTicket!!.validFor.seconds)
            } else {
                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).visibility = View.GONE
                findViewById<View>(R.id.driveState).findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.timeLabel).text = context.getString(R.string.total_time)
                // Reads this.userData from setUserData. If it has no order, the chronometer is
                // made visible but not started.
                this.userData?.getOrder()?.let { startChronometer(it.stateDuration.toLong()) }
            }

            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.refuelButton).setOnClickListener {
                onRefuelPressed?.invoke()
            }

            // While a ticket exists, rate change is disabled: the text is gray and the listener
            // removed. Otherwise the text is black and the button wired to onChangeTariffPressed.
            if (this.userData?.getCarTicket() != null){
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setTextColor(Color.GRAY)
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setOnClickListener(null)
            }else{
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setTextColor(Color.BLACK)
                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setOnClickListener {
                    onChangeTariffPressed?.invoke()

                }
            }


            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.problemButton).setOnClickListener {
                onTellAboutProblemPressed?.invoke()

            }
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.finishOrCancelButton).setOnClickListener {
                onFinishPressed?.invoke()
            }
            findViewById<View>(R.id.driveState).findViewById<Button>(R.id.standbyButton).setOnClickListener {
                onLockPressed?.invoke()
            }
            setFunctionalButton(
                TranslationTable.getString(R.string.finish_rent),
                null,
                onFinishPressed
            )
        } else if(resources.getBoolean(R.bool.is_any_time)){
            // Outside DRIVE under is_any_time, the drive block is hidden.
            findViewById<View>(R.id.driveState).visibility = View.GONE
        }

        // The car id is captured now; taps open the organizations screen for that car.
        findViewById<Button>(R.id.technicianShowOrganizations).setOnClickListener {
            NextApp.goToTechnicianViewOrganizations(context, carCardModel.id)
        }


        // With no RestApi nothing is fetched, and fillPanel does not run for this state.
        restApi?.getRatesByCar(carCardModel.id)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ result ->
            when {
                // A null result leaves the card as it is.
                result == null -> { // nothing to do, just exit
                }
                result is Result.Success<AvailableRates> -> {
                    fillPanel(carCardModel, result.response)
                }
                result is Result.Error -> {
                    if (!result.message.isNullOrEmpty()) {
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }, { err ->
            err.printStackTrace()
            // On a transport error the panel is still built, from an empty AvailableRates, so rows
            // that do not depend on rates still appear.
            fillPanel(carCardModel, AvailableRates())
        })

    }

    fun setRestApi(restApi: RestApi?) {
        this.restApi = restApi
    }

    fun setBrandingInfo(brandingInfo: BrandingInfo) {
        this.brandingInfo = brandingInfo
    }

    /**
     * Must be set before fillPanel so that the reserve and functional actions target this button
     * instead of the layout's TwoLineButton.
     */
    fun setSquareButton(button: Button) {
        this.functionalSquareButton = button
    }

    /**
     * Under is_any_time this refreshes the drive widgets at once, so setState must already have
     * set carCardModel, or reading its currency throws. updateCurrentRateName also starts another
     * rates request.
     */
    fun setUserData(userData: UserData) {

        this.userData = userData

        if (resources.getBoolean(R.bool.is_any_time)) {
            userData.getOrder()?.let { updateChronometerTimer(it.stateDuration.toLong()) }
            updateTotalCostPerMinute()
            updateCurrentRateName()
            userData.getOrder()?.totalCost?.let { updateTotalCost(it, carCardModel.currency) }
        }
    }

    fun setSessionRepository(sessionRepository: SessionRepository){
        this.sessionRepository = sessionRepository
    }

    /**
     * Hides the state-dependent blocks so that the next setState starts from an empty card.
     * hideFunctionalButton hides only the layout's TwoLineButton, not an injected square button.
     */
    fun clearView() {
        if (!resources.getBoolean(R.bool.is_any_time))
            findViewById<View>(R.id.tellAboutProblemButton)?.visibility = View.GONE
            findViewById<CurrentRateView>(R.id.currentOrderBlock)?.visibility = View.GONE
        findViewById<View>(R.id.bookState)?.visibility = View.GONE
        hideFunctionalButton()
        findViewById<Button>(R.id.finishOrCancelButton)?.visibility = View.GONE

        findViewById<View>(R.id.directionsBlock).visibility = View.GONE

        findViewById<RecyclerView>(R.id.ratesBlock)?.visibility = View.GONE

        findViewById<TwoLineButton>(R.id.scanQrButton)?.visibility = View.GONE
    }

    fun setScanQrCodeCallback(cb: (() -> Unit)?) {
        this.onScanQrCodePressed = cb
    }

    fun setTellAboutProblemPressed(cb: (() -> Unit)?) {
        this.onTellAboutProblemPressed = cb
    }


    /**
     * The callback receives the adapter's selected rate id, or null when no rates row has been
     * shown.
     */
    fun setReserveCallback(cb: ((rateId: String?) -> Unit)?) {
        this.onReservePressed = cb
    }

    fun setGetDirectionPressed(cb: (() -> Unit)?) {
        this.onGetDirectionPressed = cb
    }

    fun setLockUnlockPressed(cb: (() -> Unit)?) {
        this.onLockUnlockPressed = cb
    }

    fun setUnlockPressed(cb: (() -> Unit)?) {
        this.onUnlockPressed = cb
    }

    fun setLockPressed(cb: (() -> Unit)?) {
        this.onLockPressed = cb
    }

    fun setCancelBookPressed(cb: (() -> Unit)?) {
        this.onCancelBookPressed = cb
    }

    fun setFinishPressed(cb: (() -> Unit)?) {
        this.onFinishPressed = cb
    }

    fun setBeepHornPressed(cb: (() -> Unit)?) {
        this.onBeepHornPressed = cb
    }

    fun setOnRefuelPressed(cb: (() -> Unit)?) {
        this.onRefuelPressed = cb
    }

    fun setOnActPressed(cb: (() -> Unit)?) {
        this.onActClicked = cb
    }

    fun setOnTariffInfoPressed(cb: ((rateId: String?, packId: String?) -> Unit)?) {
        this.onTariffInfoClicked = cb
    }

    /**
     * fillPanel passes raw values of 450 and 290.
     */
    fun setOnChangePeekHeight(cb: ((peek: Int) -> Unit)?){
        this.changePeekHeight = cb
    }
    fun setOnFinishSetState(cb: (() -> Unit)?){
        this.onFinishSetState = cb
    }

    fun setOnWarmUpClicked(cb: (() -> Unit)?){
        this.onWarmUpClicked = cb
    }

    fun setOnChangeTariffPressed(cb: (() -> Unit)?){
        this.onChangeTariffPressed = cb
    }

    fun setOnTariffPressed(cb: ((rateId: String?) -> Unit)?){
        this.onTariffPressed = cb
    }



    /**
     * Shows the remaining free booking seconds as mm : ss, using getFreeBooksSecondsInMinutes.
     */
    fun updateTimer(seconds: Long) {
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).text = getFreeBooksSecondsInMinutes(seconds)
    }

    /**
     * Switches the booking label to the paid text. setUserData passes carCardModel.currency as
     * currencyMin.
     */
    fun updateTotalCost(totalCost: String, currencyMin: String){
        val string = context.getString(R.string.paid_reservation)
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).text = string
        findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).text = "$totalCost $currencyMin"
    }

    /**
     * Swaps the cost pair of texts with the free-time pair. INVISIBLE keeps the space of both
     * pairs, so the block does not change size.
     */
    fun showTotalCost(toShow: Boolean){
        if (toShow){
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookLabel).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).visibility = View.INVISIBLE
        }else{
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCostLabel).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookCost).visibility = View.INVISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookLabel).visibility = View.VISIBLE
            findViewById<View>(R.id.bookState).findViewById<TextView>(R.id.bookTime).visibility = View.VISIBLE
        }
    }

    fun showCorporateLabel (toShow: Boolean) {
        if (toShow){
            findViewById<TextView>(R.id.corporateTextView).visibility = View.VISIBLE
        } else{
            findViewById<TextView>(R.id.corporateTextView).visibility = View.GONE
        }
    }

    /**
     * Prefers the injected square button, which takes only the title. On the layout's
     * TwoLineButton, a null title or subtitle leaves the previous text in place; for example,
     * FINISH passes a null subtitle, so an earlier subtitle stays under the finish title. A null
     * onClick keeps the previous listener.
     */
    private fun setFunctionalButton(
        title: String?,
        subtitle: String? = null,
        onClick: (() -> Unit)?
    ) {
        functionalSquareButton?.let {
            it.text = title
            it.visibility = View.VISIBLE
            if (onClick != null) {
                it.setOnClickListener { onClick.invoke() }
            }
        } ?: run {
            findViewById<TwoLineButton>(R.id.functionalButton)?.also {
                it.visibility = View.VISIBLE
                if (title != null) {
                    it.setTitle(title)
                }
                if (subtitle != null) {
                    it.setSubtitle(subtitle)
                }
                if (onClick != null) {
                    it.setOnClickListener { onClick.invoke() }
                }
            }
        }
    }

    /**
     * Hides only the layout's TwoLineButton; an injected square button keeps its visibility.
     */
    private fun hideFunctionalButton() {
        findViewById<TwoLineButton>(R.id.functionalButton)?.visibility = View.GONE
    }

    /**
     * Splits seconds into zero-padded minutes and seconds. For example, 125 gives 02 : 05. Minutes
     * are not limited to 60, so 3725 gives 62 : 05.
     */
    private fun getFreeBooksSecondsInMinutes(seconds: Long) : String{
        val freeBookMins = seconds / 60
        val freeBookSec = seconds % 60
        return (if (freeBookMins < 10) "0$freeBookMins" else "$freeBookMins") + " : " +
                if (freeBookSec < 10) "0$freeBookSec" else "$freeBookSec"
    }

    /**
     * Lists per-minute rates first, then packs, each with isCurrent false; the caller then sets
     * isCurrent and reorders. Each per-minute rate overwrites bookRate, so it ends up holding the
     * last one.
     */
    private fun AvailableRates.mapAvailableRatesToRateModel(): List<RatesAdapter.Rate> {
        return this.mPerMinuteRates.map {
            bookRate = it.BookRate.toString()

            RatesAdapter.PerMinuteRate(
                it.name,
                it.DriveRateFormmatted,
                it.ParkRateFormmatted,
                false,
                it.id,
                it
            )
        }.plus(this.mRatePacks.map {
            RatesAdapter.RatePack(
                it.name,
                it.CostFormmated,
                it.minutesIncluded,
                it.runIncluded,
                it.OverrunCostPerKmFormmatted,
                false,
                it.id,
                it
            )
        })
    }

    /**
     * Matching is exact and case-sensitive, so any code not listed, including an upper-case one,
     * gets the empty plate.
     */
    private fun getLicensePlateViewForCountry(country: String): LicencePlate {
        return when (country) {
            "lv" -> LicencePlateLv(context)
            "by" -> LicencePlateBy(context)
            "ru" -> LicencePlateRus(context)
            "kz" -> LicencePlateKz(context)
            "cz" -> LicencePlateCz(context)
            "ua" -> LicencePlateUa(context)
            "ge" -> LicencePlateGe(context)
            else -> LicencePlateEmpty(context)
        }
    }

    /**
     * Among the enabled providers, picks the last known location with the smallest accuracy
     * radius. It runs on the io thread inside the address Single, so a SecurityException thrown
     * without location permission reaches that Single's error handler.
     */
    private fun getLastKnownLocation(): Location? {

        val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val providers = mLocationManager.getProviders(true)
        var bestLocation: Location? = null

        providers.forEach { provider ->
            val l = mLocationManager.getLastKnownLocation(provider)
            // A lower accuracy value means a tighter radius, so the most precise reading wins;
            // providers with no reading are skipped.
            if (l != null && (bestLocation == null || l.accuracy < bestLocation!!.accuracy)) {
                bestLocation = l
            }
        }
        return bestLocation
    }

    /**
     * Adds the parts into one millisecond total and ticks every second. Each tick shows hh:mm:ss
     * while at least an hour remains, else mm:ss. Hours are not folded into days: 1 day, 2 h, 3
     * min, 4 s totals 93784000 ms and starts near 26:03:04.
     */
    private fun startCountDownTimer(day: Int, hour: Int, min: Int, sec: Int) {

        // While a countdown runs, new calls are ignored; the new duration is dropped, not queued.
        if (!isRunning) {
            timer = null
            val days = TimeUnit.DAYS.toMillis(day.toLong())
            val hours = TimeUnit.HOURS.toMillis(hour.toLong())
            val minutes = TimeUnit.MINUTES.toMillis(min.toLong())
            val seconds = TimeUnit.SECONDS.toMillis(sec.toLong())
            val sum = days + hours + minutes + seconds
            timer = object : CountDownTimer(sum, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // min holds the milliseconds left after whole hours, and sec the seconds left
                    // after whole minutes of that remainder.
                    val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    val min = millisUntilFinished - TimeUnit.HOURS.toMillis(hours)
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(min)
                    val sec =
                        TimeUnit.MILLISECONDS.toSeconds(min - TimeUnit.MINUTES.toMillis(minutes))

                    if (hours > 0) {
                        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text =
                            String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, sec)

                    } else {
                        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text =
                            String.format(Locale.getDefault(), "%02d:%02d", minutes, sec)
                    }
                }

                // Sets the text to 00:00 and clears isRunning, so the next startCountDownTimer
                // call can start a new countdown.
                override fun onFinish() {
                    timer?.cancel()

                    findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text =
                        "00:00"
                    isRunning = false
                }
            }.start()
            isRunning = true
        }
    }

    /**
     * Moves the base back by the elapsed seconds so the display starts at that duration. For
     * example, 90 seconds shows 01:30. The %s format shows the Chronometer's default time text.
     */
    private fun startChronometer(seconds: Long) {

        findViewById<Chronometer>(R.id.chronometer).format = "%s"
        // SystemClock.elapsedRealtime is the clock Chronometer measures against, so the base stays
        // correct even if the wall clock changes.
        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() - seconds * 1000
        findViewById<Chronometer>(R.id.chronometer).start()
    }

    /**
     * Calling onFinish directly cancels the timer and clears isRunning. The lines after it repeat
     * that and also null the timer, so a new countdown can start.
     */
    fun stopDriveTimer(){
        if (isRunning){
            timer?.onFinish()
            timer?.cancel()
            timer = null
            findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.driveTimer).text = "00:00"
            isRunning=false
        }
    }

    /**
     * Returns early when the layout has no chronometer; otherwise it stops the display, keeping
     * its base.
     */
    fun stopChronometer(){
        if (findViewById<Chronometer>(R.id.chronometer) == null) return
        findViewById<Chronometer>(R.id.chronometer).stop()
    }

    /**
     * Joins the current order's total cost with the model currency; the text needs both
     * setUserData and setState to have run.
     */
    private fun updateTotalCostPerMinute(){
        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentCost).text = "${userData?.getOrder()?.totalCost} ${carCardModel.currency}"
    }

    /**
     * Only moves the base and does not start the chronometer, so it updates a running display or
     * prepares a stopped one.
     */
    private fun updateChronometerTimer(seconds: Long){

        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime() - seconds * 1000

    }

    /**
     * Returns seconds despite the name: from the given user data, else from the branding settings,
     * else 0. Callers that show minutes convert with TimeUnit.SECONDS.toMinutes, while
     * RatesAdapter gets the seconds value.
     */
    private fun getFreeBookMinutes(userData: UserData?) = userData?.run { 
        freeBookSeconds 
    } ?: brandingInfo?.settings?.run { 
        freeBookSeconds.toLong() 
    } ?: 0L 
    
    /**
     * Fetches the rates again and writes the rent label. Without a ticket it uses the per-minute
     * rate whose id equals currentRateId, with its drive price. With a ticket it uses the matching
     * pack's name and disables rate change. A non-success result resets the label to the plain
     * rent text, and errors are only logged.
     */
    private fun updateCurrentRateName(){
        restApi?.getRatesByCar(carCardModel.id)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ result ->
                when (result) {
                    is Result.Success<AvailableRates> -> {
                        result.response.mPerMinuteRates.forEach {
                            if (carCardModel.currentRateId == it.id)
                                if (carCardModel.carTicket == null){
                                    findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = "${context.getString(R.string.rent)} ${it.DriveRateFormmatted} ${carCardModel.currency}${context.getString(R.string.rub_min)}"
                                }
                        }

                        // Checked after the per-minute rates, so when a ticket exists its pack
                        // name is the label's final text.
                        result.response.mRatePacks.forEach {
                            if (carCardModel.carTicket?.ratePackId == it.id) {
                                findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = context.getString(R.string.rent) + " ${it.name}"
                                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setTextColor(Color.GRAY)
                                findViewById<View>(R.id.driveState).findViewById<Button>(R.id.changeRateButton).setOnClickListener(null)

                            }
                        }
                    }
                    else -> {
                        findViewById<View>(R.id.driveState).findViewById<TextView>(R.id.rentLabel).text = context.getString(R.string.rent)
                    }
                }
            }, { err ->
                Log.d("RateLog", err.message.toString())
            })
    }
}
