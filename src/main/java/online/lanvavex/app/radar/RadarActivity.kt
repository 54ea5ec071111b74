/*
 * Lets the user set up a car radar search (a map point, a radius, a search time and optional
 * auto-booking) or, when the session already holds a searching radar, shows that radar read-only
 * with a live countdown and a stop button. Location values flow from the camera position and one
 * GPS fix, or after a manual map move from the map position, through a debounced replayed stream.
 * That stream feeds the coordinate and address text, the circle drawing and the start request. The
 * start and stop buttons each send one backend request at a time, store the returned user in the
 * session and close with RESULT_OK when the response reports success. Every subscription is added
 * to createDisposable.
 */
package online.lanvavex.app.radar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxSeekBar
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_radar.*

import online.lanvavex.app.R
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.radar.RadarTime
import online.lanvavex.app.DataModels.radar.SettingsCarRadar
import online.lanvavex.app.DataModels.radar.UserCarRadar
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.getCurrentValue
import online.lanvavex.app.utils.loggedClicks
import online.lanvavex.app.utils.progress
import online.lanvavex.app.utils.toast
import online.lanvavex.app.widgets.DialogAndroidAlert
import online.lanvavex.app.widgets.map.AbstractMapView
import online.lanvavex.app.widgets.map.model.CameraInfo

/**
 * Both extras are needed: the camera info is read with !! once the map is ready, and the settings
 * are read with !! whenever no radar is active.
 */
class RadarActivity : BaseLanvavexActivity() {
    companion object {
        private const val KEY_CAR_RADAR = "carRadar"
        private const val KEY_CAMERA_INFO = "cameraInfo"
        private const val TAG_TIME = "time"

        /**
         * Builds the intent from the application instance, so callers need no Context of their
         * own.
         */
        fun newIntent(settingsCarRadar: SettingsCarRadar, cameraInfo: CameraInfo) =
                Intent(LanvaVexApplication.getInstance(), RadarActivity::class.java).apply {
                    putExtra(KEY_CAR_RADAR, settingsCarRadar)
                    putExtra(KEY_CAMERA_INFO, cameraInfo)
                }
    }

    /**
     * Assigned in onCreate only after shouldAbort passes, which is why onDestroy checks
     * isInitialized before using it.
     */
    internal lateinit var mapView: AbstractMapView
    /**
     * Stays null until the first map move made while choosing a location; after that the same
     * relay receives every later forwarded move.
     */
    internal var mapPositionRelay: PublishRelay<Coordinates>? = null

    private val configRepository by lazy {
        Injector.getInstance().provideSessionComponent().configRepository
    }
    private val backendService by lazy {
        Injector.getInstance().provideConfigComponent().backendService
    }
    private val sessionRepository by lazy {
        Injector.getInstance().provideSessionComponent().sessionRepository
    }
    private val locationManager by lazy {
        getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    /**
     * Receives the camera position when the map is ready and the single GPS fix from
     * locationListener.
     */
    private val gpsLocationRelay = BehaviorRelay.create<Coordinates>()
    /**
     * Holds the stream that currently supplies the location; switchOnNext in onCreate always
     * follows the newest one, starting with gpsLocationRelay.
     */
    internal val locationSourceRelay = BehaviorRelay.createDefault<Observable<Coordinates>>(gpsLocationRelay)

    /**
     * Only onLocationChanged acts; it converts the fix into Coordinates for gpsLocationRelay.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            gpsLocationRelay.accept(Coordinates(latitude = location.latitude, longitude = location.longitude))
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Duration in minutes, 30 by default; shown in radarTimeText and split into days, hours and
     * minutes when the search starts.
     */
    val minutesRelay = BehaviorRelay.createDefault<Int>(30)

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips all setup, so mapView stays uninitialized.
        if (shouldAbort()) return

        setContentView(R.layout.activity_radar)
        setSupportActionBar(radarToolbar)

        // The first radar with isSearchingNow decides the mode: when non-null, the screen only
        // shows that radar and offers to stop it.
        val existingRadar = sessionRepository.userData?.carRadars
                ?.firstOrNull { it.isSearchingNow }
                ?.carRadarParams

        supportActionBar!!.apply {
            setTitle(if (existingRadar == null) R.string.radarTitle else R.string.radarTitleSettings)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        @Suppress("DEPRECATION")
        val settingsCarRadar = intent.getParcelableExtra<SettingsCarRadar>(KEY_CAR_RADAR)
        @Suppress("DEPRECATION")
        val cameraInfo = intent.getParcelableExtra<CameraInfo>(KEY_CAMERA_INFO)
        // For a new radar the slider spans 0 to maxDistanceMeters and starts halfway, e.g. 2000
        // gives an initial radius of 1000.
        radarDistanceSlider.apply {
            if (existingRadar != null) visibility = View.GONE
            else {
                max = settingsCarRadar!!.maxDistanceMeters
                progress = settingsCarRadar.maxDistanceMeters / 2
            }
        }

        // Emits once the map callback has finished its setup, gating every stream that touches the
        // map.
        val mapReadyRelay = BehaviorRelay.create<Unit>()
        var choosingLocation = false
        // The first combined value is the camera position seeded when the map becomes ready, which
        // is already on screen, so skip(1) lets only a later GPS fix recenter the map.
        val locationDisposable = Observables.combineLatest(mapReadyRelay, gpsLocationRelay).skip(1)
                .subscribe { (_, location) ->
                    if (existingRadar == null) mapView.focusPoint(location, AbstractMapView.ZoomLevel.RADAR)
                }
        createDisposable += locationDisposable
        // The ready callback applies the passed camera, seeds the location with its center and
        // locks gestures until the user chooses to change the location.
        mapView = AbstractMapView.getFromMapType(this, configRepository.getAndroidMap(), radarMapFrame, false) {
            mapView.cameraInfo = cameraInfo!!
            gpsLocationRelay.accept(Coordinates(latitude = cameraInfo!!.lat, longitude = cameraInfo!!.lng))

            mapView.setGesturesEnabled(false)
            // Moves only count while choosingLocation is true, so camera moves at other times do
            // not change the radar center.
            mapView.setMapMoveListener {
                if (choosingLocation) {
                    // The first manual move switches the location source from GPS to the map position
                    (mapPositionRelay ?: PublishRelay.create<Coordinates>().also {
                        mapPositionRelay = it
                        locationSourceRelay.accept(it)
                        // Disposing this keeps a late GPS fix from recentering the map after the
                        // user has picked a spot by hand.
                        locationDisposable.dispose()
                    }).accept(it)
                }
            }

            mapReadyRelay.accept(Unit)
        }

        // Asks for exactly one GPS fix; the listener is removed in onDestroy.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null)

        // Waits for the map, follows the current source, drops repeated points and waits 100 ms of
        // quiet so a drag does not flood the map and geocoder; replay(1) is connected at once so
        // later subscribers and the start request see the last point.
        val stableLocationRelay = Observables.combineLatest(mapReadyRelay, Observable.switchOnNext(locationSourceRelay))
                .map { it.second }
                .distinctUntilChanged()
                .debounce(100, TimeUnit.MILLISECONDS).replay(1)
        createDisposable += stableLocationRelay.connect()

        // LATEST backpressure with a concurrency of 1 runs one geocoder lookup at a time on the io
        // scheduler and keeps only the newest point that arrives meanwhile.
        val addressFlowable = stableLocationRelay.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io())
                .flatMapMaybe({ coords -> coords.addressMaybe(this) }, false, 1)

        // The coordinates show at once with three decimals, e.g. 52.52001 becomes 52.520; a
        // non-empty address from the lookup then replaces them.
        listOf(
                stableLocationRelay.map { "${"%.3f".format(it.latitude)}, ${"%.3f".format(it.longitude)}" },
                addressFlowable.toObservable().map { it.prettyPrint() }.filter { !it.isEmpty() }
        ).merge()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { radarLocation.text = it }.addTo(createDisposable)

        // Radius changes are debounced and replayed in the same way, so the circle and the start
        // request use the latest settled value.
        val stableRadarSliderRelay = RxSeekBar.changes(radarDistanceSlider)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
        createDisposable += stableRadarSliderRelay.connect()

        // An active radar is drawn from its stored center and radius in the searching colors once
        // the map is ready.
        if (existingRadar != null) {
            createDisposable += mapReadyRelay.subscribe { _ ->
                val coordinates = Coordinates(latitude = existingRadar.centerLat, longitude = existingRadar.centerLon)
                val radius = existingRadar.radiusMeters
                radarDistanceText.text = "${radius}m"
                mapView.focusPoint(coordinates, AbstractMapView.ZoomLevel.RADAR)
                drawCircle(coordinates, radius, true)
            }
        } else {
            // A new radar's circle is redrawn whenever the settled location or radius changes.
            createDisposable += Observables.combineLatest(stableLocationRelay, stableRadarSliderRelay)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (location, distance) ->
                        radarDistanceText.text = "${distance}m"
                        drawCircle(location, distance, false)
                    }
        }
        mapView.onCreate(savedInstanceState)

        if (existingRadar != null) {
            // Looks up the active radar's address off the main thread; a null address leaves the
            // top text null.
            Coordinates(latitude = existingRadar.centerLat, longitude = existingRadar.centerLon).addressMaybe(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { radarLocationTop.text = it?.prettyPrint() }.addTo(createDisposable)
            radarChange.apply {
                setTextColor(ContextCompat.getColor(this@RadarActivity, R.color.radarPink))
                setText(R.string.searching)
            }
        } else {
            // Enters choosing mode: the map accepts gestures and its moves start feeding the
            // location source.
            radarChange.loggedClicks().subscribe {
                supportActionBar!!.setTitle(R.string.radarTitleChoose)
                TransitionManager.beginDelayedTransition(radarRootLayout)
                radarChangeLocationLayout.visibility = View.GONE
                radarConfirmLayout.visibility = View.VISIBLE
                radarExtrasLayout.visibility = View.GONE
                mapView.setGesturesEnabled(true)
                choosingLocation = true
            }.addTo(createDisposable)
        }

        // Leaves choosing mode; the map position relay stays the location source, but later moves
        // are ignored because choosingLocation is false.
        radarConfirmLocation.loggedClicks().subscribe {
            supportActionBar!!.setTitle(R.string.radarTitle)

            val scene = Scene(radarRootLayout)
            val transition = ChangeBounds()
            transition.addListener(object : Transition.TransitionListener {
                // Refocuses on the circle only after the bounds transition has finished resizing
                // the layout.
                override fun onTransitionEnd(transition: Transition) {
                    mapView.focusCircle()
                }

                override fun onTransitionResume(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionStart(transition: Transition) {}
            })
            TransitionManager.go(scene, transition)

            TransitionManager.beginDelayedTransition(radarRootLayout)
            radarChangeLocationLayout.visibility = View.VISIBLE
            radarConfirmLayout.visibility = View.GONE
            radarExtrasLayout.visibility = View.VISIBLE
            mapView.setGesturesEnabled(false)
            choosingLocation = false
        }.addTo(createDisposable)

        if (existingRadar != null) {
            radarTimeText.apply {
                setTextColor(Color.BLACK)
                with(existingRadar.timeToSearch) {
                    // Converts the stored time to minutes, e.g. 1 day, 2 hours and 5 minutes give
                    // (24 + 2) * 60 + 5 = 1565.
                    text = formatMinutes(((days * 24) + hours) * 60 + minutes, this@RadarActivity)
                }
                setCompoundDrawables(null, null, null, null)
            }
            radarBookAutomaticallySwitch.visibility = View.GONE
            radarBookAutomaticallyText.apply {
                visibility = View.VISIBLE
                setText(if (existingRadar.bookCarWhenFound) R.string.yes else R.string.no)
            }
        } else {
            radarTimeText.loggedClicks().subscribe {
                // The time is picked in a bottom sheet; the displayed text follows minutesRelay
                // below.
                RadarTimeBottomSheetDialogFragment.newInstance().show(supportFragmentManager, TAG_TIME)
            }.addTo(createDisposable)

            minutesRelay.subscribe { minutes ->
                radarTimeText.text = formatMinutes(minutes, this@RadarActivity)
            }.addTo(createDisposable)
        }

        // Set when the switch is reset from code, so that change does not open the dialog again
        var checkedProgrammatically = false
        // Only switching auto-booking on asks for confirmation; cancelling turns the switch back
        // off.
        RxCompoundButton.checkedChanges(radarBookAutomaticallySwitch)
                .filter {
                    if (checkedProgrammatically) {
                        checkedProgrammatically = false
                        return@filter false
                    } else return@filter true
                }
                .filter { it }
                .subscribe {
                    DialogAndroidAlert.getDialogAlertAndroid(
                            getString(R.string.confirmAutoBooking),
                            getString(R.string.dialog_ok),
                            getString(R.string.cancel),
                            object : DialogAndroidAlert.DelegateDialogAndroid {
                                override fun onCancel() {
                                    // Set before the change so the filter above consumes the
                                    // resulting emission and clears the flag.
                                    checkedProgrammatically = true
                                    radarBookAutomaticallySwitch.isChecked = false
                                }

                                override fun onSuccess() {}
                            })
                            .show(supportFragmentManager, "confirmAutoBooking")
                }
                .addTo(createDisposable)

        if (existingRadar != null) {
            radarStartSearching.visibility = View.GONE
            radarStopSearching.apply {
                visibility = View.VISIBLE
                val button = this
                // Ticks every second from zero to show the remaining time, and closes the screen
                // once the radar's end time has passed.
                createDisposable += Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (existingRadar.endTime.isAfterNow) {
                                button.text = Html.fromHtml(getString(R.string.cancel) + "<br><small>" + getString(R.string.timeLeft) + " " + existingRadar.timeLeft + "</small>")
                            } else finish()
                        }
            }
        }

        (if (existingRadar != null) {
            // DROP backpressure with a concurrency of 1 keeps one request in flight; taps made
            // while it runs are discarded.
            radarStopSearching.loggedClicks().toFlowable(BackpressureStrategy.DROP).flatMapSingle({
                backendService.deleteRadar(existingRadar.radarId!!).progress(this)
            }, false, 1)
        } else {
            radarStartSearching.loggedClicks().toFlowable(BackpressureStrategy.DROP)
                    .flatMapSingle({
                        // Takes the values the replayed location and radius streams currently
                        // hold.
                        val coordinates = stableLocationRelay.getCurrentValue()
                        val radarDistanceMeters = stableRadarSliderRelay.getCurrentValue()

                        var timeLeft = minutesRelay.value!!
                        // Splits the minutes, e.g. 1565 gives 1 day, leaving 125, then 2 hours and
                        // 5 minutes.
                        val days = timeLeft / 60 / 24
                        timeLeft -= (days * 60 * 24)
                        val hours = timeLeft / 60
                        val minutes = timeLeft - hours * 60

                        backendService.putRadar(UserCarRadar.CarRadarParams(
                                centerLat = coordinates.latitude,
                                centerLon = coordinates.longitude,
                                radiusMeters = radarDistanceMeters,
                                bookCarWhenFound = radarBookAutomaticallySwitch.isChecked,
                                timeToSearch = RadarTime(days, hours, minutes))
                        ).progress(this)
                    }, false, 1)
        }).subscribe {
            // A Success result always stores the returned user and shows its message, but only a
            // response marked successful closes the screen with RESULT_OK; an Error only shows a
            // toast.
            var success = false
            when (it) {
                is BackendServiceKt.Result.Success -> {
                    success = it.response.response.isSuccess
                    val message = it.response.response.userMessage
                    sessionRepository.userData = it.response.user
                    Toast.makeText(this@RadarActivity, message, Toast.LENGTH_SHORT).show()
                }
                is BackendServiceKt.Result.Error -> {
                    success = false
                    it.toast()
                }
            }
            if (success) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }.addTo(createDisposable)
    }

    /**
     * Searching radars use the pink pair, new ones the fill and stroke pair; the stroke width is
     * 2.
     */
    private fun drawCircle(coordinates: Coordinates, distance: Int, isSearching: Boolean) {
        val fromColorResId = (if (isSearching) R.color.radarPinkTranslucent to R.color.radarPink else R.color.radarFill to R.color.radarStroke)
        mapView.drawCircle(
                coordinates,
                ContextCompat.getColor(this, fromColorResId.first),
                distance.toDouble(),
                ContextCompat.getColor(this, fromColorResId.second),
                2f,
                isSearching)
    }

    /**
     * Geocoder blocks, so callers run this on the io scheduler; an IOException or no result yields
     * null, which makes the Maybe complete empty.
     */
    private fun Coordinates.addressMaybe(activity: RadarActivity) =
            Maybe.fromCallable {
                try {
                    Geocoder(activity).getFromLocation(latitude, longitude, 1)?.firstOrNull()
                } catch (e: IOException) {
                    null
                }
            }

    /**
     * Prefers the street plus the feature name, e.g. "Main St" and "12" give "Main St 12", then
     * the locality, then an empty string, which the address stream filters out.
     */
    private fun Address.prettyPrint() = thoroughfare?.let { "$it ${featureName ?: ""}" } ?: locality ?: ""

    private fun formatMinutes(minutes: Int, context: RadarActivity) = "$minutes ${context.resources.getString(R.string.minutes)}"

    /**
     * The lifecycle callbacks below forward each event to the map view.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        if (::mapView.isInitialized) mapView.onDestroy()
        // Removes the GPS listener in case the single update has not arrived yet.
        locationManager.removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
        super.onLowMemory()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow simply closes the screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onContextItemSelected(item)
    }
}
