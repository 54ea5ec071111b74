/*
 * Runs the startup sequence behind the loading screen and decides where the user goes next: login,
 * chat registration, the map, an update prompt, a retry prompt or region selection. The view calls
 * onProcessLoading, or checkRegionSelection when a region is needed; both end in requestSettings,
 * which loads branding and then refreshes the session. Each result is passed to the next step
 * through repository callbacks, and the isBrandingGet and userLoggedIn flags carry state between
 * those steps. Alongside this, a Bluetooth observer reports the car's connection state to the same
 * view for the whole time the presenter is attached.
 */
package online.lanvavex.app.presentation.presenter

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.util.Log

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import java.io.IOException
import java.util.Locale

import online.lanvavex.app.Activities.LoadingActivity
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.CarBluetoothState
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Country
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.SessionData
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.carBluetooth.BluetoothControlState
import online.lanvavex.app.data.carBluetooth.CarBluetoothController
import online.lanvavex.app.data.push.PushService
import online.lanvavex.app.data.push.mindbox.MindboxPushService
import online.lanvavex.app.data.repository.BrandingDataRepository
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.SessionRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase
import online.lanvavex.app.domain.interactor.SmsSignInInteractor
import online.lanvavex.app.presentation.view.LoadingView

@InjectViewState
class LoadingPresenter(val configRepository: ConfigRepository,
                       internal val userSettingsRepository: UserSettingsRepository,
                       private val sessionRepository: SessionRepository,
                       private val checkForAppUpdateUseCase: CheckForAppUpdateUseCase,
                       internal val analyticAggregator: AnalyticAggregator,
                       private val carBluetoothController: CarBluetoothController,
                       internal val brandingDataRepository: BrandingDataRepository,
                       private val smsSignInInteractor: SmsSignInInteractor,
                       pushService: PushService,
                       minboxService: MindboxPushService
                       ) :
        MvpPresenter<LoadingView>() {

    /**
     * Set only once branding has loaded, and never cleared afterwards; showMap does nothing
     * visible while it is false.
     */
    internal var isBrandingGet: Boolean = false
    /**
     * Becomes true after a successful session refresh or re-login and false on logout;
     * onUpdateRejected reads it to choose the map or the login screen.
     */
    var userLoggedIn = false

    /**
     * Runs once per presenter, before any view is attached, so every loading pass starts with no
     * cached branding and no session data left from an earlier run.
     */
    init {
        brandingDataRepository.clearCache()
        sessionRepository.clean()

        pushService.resetFirst()
    }

    /**
     * The tech menu depends only on the stored access level, so it is shown once, when the first
     * view attaches.
     */
    override fun onFirstViewAttach() {
        viewState.showTechMenu(userSettingsRepository.isHasAccessLevel)
        carBluetoothController.subscribe(bluetoothObserver)
    }

    /**
     * Stops session work that is still running when the view leaves, so later callbacks are not
     * delivered to a detached screen.
     */
    fun onDetach() {
        sessionRepository.cancelWork()
    }

    override fun onDestroy() {
        carBluetoothController.unSubscribe(bluetoothObserver)
        super.onDestroy()
    }

    /**
     * The config cache must be refreshed before branding and session are requested; if it fails,
     * the whole sequence stops at the retry prompt.
     */
    fun onProcessLoading() {
        configRepository.updateCache(object : ConfigRepository.UpdateCacheCallback {
            override fun onSuccess() {
                requestSettings()
            }

            override fun onDataNotAvailable() {
                Log.w("lanvavex", "Can not update configs!!!")
                viewState.showRetry()
            }
        })
    }

    /**
     * Falls back to password login when no branding is cached or the branding does not name an
     * authentication mode.
     */
    private fun redirectToLogin() {
        viewState.showLoginScreen(brandingDataRepository.getCachedBrandingInfo()
            ?.authentication?.authenticationMode ?: AuthMode.Password)
    }

    /**
     * Lets the user continue after turning down an update: logged-in users go to the map and
     * everyone else goes to login.
     */
    fun onUpdateRejected() {
        if (userLoggedIn) {
            viewState.showMapScreen()
        } else {
            redirectToLogin()
        }
    }

    fun onBluetoothPermissionGranted() {
        carBluetoothController.subscribe(bluetoothObserver)
    }

    fun onBluetoothButtonClick() {
        carBluetoothController.openCloseCar()
    }

    fun getCustomMenu(locale: String) {
        smsSignInInteractor.getCustomMenu(locale)
    }

    /**
     * Refreshes the config cache the same way as onProcessLoading, but on success only reports
     * back to the view and does not go on to load branding.
     */
    fun requestFirebase() {
        configRepository.updateCache(object : ConfigRepository.UpdateCacheCallback {
            override fun onSuccess() {
                viewState.successRequestFirebase()
            }

            override fun onDataNotAvailable() {
                viewState.showRetry()
            }
        })
    }

    /**
     * Converts controller callbacks into view states; every car-state change shows the open/close
     * control, whatever the new state holds.
     */
    private val bluetoothObserver = object : CarBluetoothController.Observer {
        override fun onConnecting() {
            viewState.setBluetoothControlState(BluetoothControlState.CONNECTING)
        }

        override fun onDisconnect() {
            viewState.setBluetoothControlState(BluetoothControlState.NEED_CONNECT)
        }

        override fun onUnavailable() {
            viewState.setBluetoothControlState(BluetoothControlState.UNAVAILABLE)
        }

        override fun onCarStateChanged(carBluetoothState: CarBluetoothState) {
            viewState.setBluetoothControlState(BluetoothControlState.OPEN_CLOSER_CAR)
        }

        override fun onError(errorCode: Int) {
            viewState.showCarBluetoothError(errorCode)
        }

        override fun onRequestPermission() {
            viewState.requestBluetoothPermission()
        }

        override fun onRequestEnableLocation() {
            viewState.requestEnableLocation()
        }

    }

    /**
     * Filled from the global config in checkRegionSelection; the region-matching helpers below
     * only search this list.
     */
    private var countries: List<Country> = listOf()

    /**
     * When the global config is empty, region selection is skipped and loading carries on
     * directly. Otherwise the countries are parsed and published through Constants. A match is
     * then looked for in this order: location distance, the city string taken as a region id, and
     * the locale language. An empty city with no distance match opens region selection with no
     * region picked.
     */
    fun checkRegionSelection(ctx: Context, locale: Locale, coordinates: Coordinates?, city: String) {
        Constants.countries =  listOf<Country>()
        val global = configRepository.global
        if (global.isEmpty()) {
            onProcessLoadingWithRegionSelection()
        } else {
            Constants.isUseRegionSelection = true
            countries = CarBookingResponseData.gson.fromJson(global, Global::class.java).countries
            Constants.countries = countries.toMutableList()

            if (coordinates != null) {
                val hasDistance = checkDistance(ctx,coordinates,city)
                if (!hasDistance) {
                    if (city.isEmpty())
                        viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, null, "", null)
                    else {
                        val hasLocale = checkCountryByLocale(city, coordinates)
                        if (!hasLocale)
                            checkCountryByLocale(locale, coordinates)
                    }
                }
            } else {
                if (city.isEmpty())
                    viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, null, "", null)
                else {
                    val hasLocale = checkCountryByLocale(city, null)
                    if (!hasLocale)
                        checkCountryByLocale(locale, null)
                }
            }
        }
    }

    /**
     * Returns true as soon as a region has been handed to the view. The first pass takes the first
     * region whose radius contains the point. For example, a point 12,000 m from a centre with
     * radius 50000 matches, because distanceTo gives metres. If nothing matches, it tries the city
     * as a region id and then reverse geocoding.
     */
    private fun checkDistance(context: Context, coordinates: Coordinates, city: String) : Boolean{
        var result=false
        for ((country, _, locations) in countries) {
            val location = Location("")
            location.latitude = coordinates.latitude
            location.longitude = coordinates.longitude

            for (region in locations) {
                val locationCity = Location("")
                locationCity.latitude = region.getLat()
                locationCity.longitude = region.getLon()
                val minDistance: Double = region.radius.toDouble()
                val distance = location.distanceTo(locationCity)
                if (distance <= minDistance) {
                    viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, region, country, coordinates)
                    return true
                }
            }
        }
        if (!result) {
            result = checkCountryByLocale(city, coordinates)
        }
        if (!result) {
            // Reverse geocoding asks for a single address and compares its country name with each
            // country's name. An IOException is only logged, so the method then returns false.
            val geocoder: Geocoder = Geocoder(context, Locale.getDefault())
            try {
                val addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1)

                // No address may be found for the coordinates
                val city = addresses?.firstOrNull()?.getCountryName()


                for ((country, _, location) in countries) {
                    // This is a substring test: the geocoded country name only has to contain the
                    // configured country string, and the first such country that has regions wins.
                    if (city != null && city.contains(country)) {
                        if (location.isNotEmpty()) {
                            viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, location.get(0), country, coordinates)
                            result = true
                            break
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Matches a country when its name contains the locale's language code as a substring, then
     * picks the first region of the first such country. Countries with no regions are skipped.
     */
    private fun checkCountryByLocale(locale: Locale, coordinates: Coordinates?) {
        for ((country, _, locations) in countries) {
            if (country.contains(locale.language)) {
                if (locations.isNotEmpty()) {
                    viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, locations.get(0), country, coordinates)
                    break
                }
            }
        }
    }

    /**
     * Despite its name, this compares the given string with region ids across all countries and
     * navigates to the first exact match. An empty string never matches, so the method returns
     * false for it.
     */
    private fun checkCountryByLocale(locationId: String, coordinates: Coordinates?) : Boolean{
        if (locationId.isNotEmpty()) {
            for ((country, _, locations) in countries) {
                for (region in locations) {
                    if (region.id == locationId) {
                        viewState.nextActivity(LoadingActivity.State.OPEN_REGION_SELECTION, region, country, coordinates)
                        return true
                    }
                }
            }
        }
        return false
    }


    fun onProcessLoadingWithRegionSelection() {
        requestSettings()
    }

    /**
     * Used when a session refresh reports the user as logged out but stored password credentials
     * exist, so the user is signed in again without seeing the login screen.
     */
    internal fun relogin(email: String, password: String) {
        sessionRepository.signIn(email, password, object : SessionRepository.SignInCallback {
            override fun onSignInSuccess(sessionData: SessionData) {
                userLoggedIn = true
                showMap()
            }

            override fun onError(errorCode: Int, message: String?) {
                // Wrong credentials show the login screen. Any other code offers the user a retry.
                if (errorCode == SessionRepository.SignInCallback.WRONG_CREDENTIALS) {
                    showLoginScreen()
                } else {
                    viewState.showRetry()
                }
            }

        })
    }

    /**
     * A pending app update takes priority over everything else here. After that, an unfinished
     * signup chat resumes the chat instead of showing the login form.
     */
    internal fun showLoginScreen() {
        if (checkForAppUpdateUseCase.execute()) {
            viewState.showUpdateAppMessage()
        } else if (userSettingsRepository.isSignupChatInProgress) {
            viewState.chatRegistration()
        } else {
            redirectToLogin()
        }
    }

    /**
     * A user who has passed the security check no longer needs the signup chat, so that flag is
     * cleared before navigation.
     */
    internal fun showMap() {
        val userData = sessionRepository.userData
        if (userData?.isValidatedBySecurity == true) {
            userSettingsRepository.setIsSignupChatInProgress(false)
        }

        if (checkForAppUpdateUseCase.execute()) {
            viewState.showUpdateAppMessage()
        } else {
            // The map is shown only after branding has loaded.
            if (isBrandingGet)
                viewState.showMapScreen()
        }
    }

    /**
     * A branding failure retries every 500 ms on a new Handler, with no limit on the number of
     * attempts. The session is refreshed only after branding has arrived, so the login and map
     * decisions can rely on cached branding.
     */
    private fun requestSettings() {
        brandingDataRepository.requestBrandingInfo(object : BrandingDataRepository.LoadBrandingInfoCallback {
            override fun onResult(brandingInfo: BrandingInfo) {
                isBrandingGet = true
                sessionRepository.refreshUserData(object : SessionRepository.RefreshCallback {

                    override fun onSuccess(sessionData: SessionData) {
                        // A blocked customer is sent to login, with any unfinished signup chat
                        // dropped so that showLoginScreen does not resume it.
                        if (sessionData.user?.customerIsBlocked == true) {
                            userSettingsRepository.setIsSignupChatInProgress(false)
                            showLoginScreen()
                        } else {
                            // The security check is enforced only when the config enables the
                            // signup chat or beta functions are on. A null user passes, because
                            // only an explicit false sends the user to chat registration.
                            if (configRepository.androidSignupChat || userSettingsRepository.isBetaFunctionsEnabled) {
                                if (sessionData.user?.isValidatedBySecurity == false) {
                                    viewState.chatRegistration()
                                    return
                                }
                            }
                            userLoggedIn = true

                            sessionData.user?.let {
                                analyticAggregator.setupUserInfo(it)
                            }

                            // The profile fields may be null; they are passed on unchanged.
                            // Registration is skipped when MindboxPushService.GetInstance returns
                            // null.
                            var mapPushUser = mapOf(
                                "id" to sessionData.user?.id,
                                "phoneNumber" to sessionData.user?.phoneNumber,
                                "email" to sessionData.user?.email,
                                "firstName" to sessionData.user?.firstName,
                                "lastName" to sessionData.user?.surname
                            )

                            MindboxPushService.GetInstance()?.apply {
                                RequestRegistrationUser(mapPushUser)
                            }

                            showMap()
                        }
                    }

                    // A logout is handled like a failure that needs no retry, which leads into the
                    // re-login branch below.
                    override fun onLoggedOut() {
                        onDataNotAvailable(false)
                    }

                    // needRetry means the failure may be temporary, so the user is offered a
                    // retry. Otherwise the session counts as gone: password-mode branding with
                    // both stored fields non-empty re-logs in, other cases show login, and missing
                    // branding falls back to retry.
                    override fun onDataNotAvailable(needRetry: Boolean) {
                        if (needRetry) {
                            viewState.showRetry()
                        } else {
                            userLoggedIn = false
                            if (brandingDataRepository.getCachedBrandingInfo() != null) {
                                if (brandingDataRepository.getCachedBrandingInfo()!!.authentication.authenticationMode == AuthMode.Password) {
                                    val email = userSettingsRepository.email
                                    val password = userSettingsRepository.password
                                    if (email.length > 0 && password.length > 0) {
                                        relogin(email, password)
                                    } else {
                                        showLoginScreen()
                                    }
                                } else {
                                    showLoginScreen()
                                }
                            } else {
                                viewState.showRetry()
                            }
                        }
                    }

                })
            }

            // Branding is required before anything else can be decided, so failures are retried
            // silently and the user is not asked.
            override fun onDataNotAvailable() {
                Handler().postDelayed({ requestSettings() }, 500)
            }
        })
    }

}
