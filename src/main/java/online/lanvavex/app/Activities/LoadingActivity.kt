/*
 * Runs the startup splash screen: it asks the presenter for the remote configuration, may settle
 * the user's region from a stored city or the current location, and then leaves for onboarding,
 * login or the map when the presenter calls the LoadingView methods. On is_any_brand builds
 * onResume first asks for location permission, and the permission result starts the configuration
 * request or continues loading. Other builds start that request on every resume.
 * successRequestFirebase reads the global config and, when region selection applies, passes the
 * location and stored city to checkRegionSelection, whose outcome comes back through nextActivity.
 * The car Bluetooth button sends clicks and permission results to the presenter, and a Bluetooth
 * state receiver is registered only between onResume and onPause.
 */
package online.lanvavex.app.Activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.brandinginfo.AuthMode
import online.lanvavex.app.Preferences
import online.lanvavex.app.R
import online.lanvavex.app.Utils
import online.lanvavex.app.data.LocationServiceImpl
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver
import online.lanvavex.app.data.carBluetooth.CarBluetoothControlUtil
import online.lanvavex.app.location.DialogRegionSelection
import online.lanvavex.app.location.LocationFragment
import online.lanvavex.app.presentation.activity.BaseLanvavexMvpActivity
import online.lanvavex.app.presentation.activity.SmsLoginActivity
import online.lanvavex.app.presentation.activity.chatRegistration.ChatRegistrationActivity
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.LoadingPresenter
import online.lanvavex.app.presentation.view.LoadingView
import online.lanvavex.app.slideshow.NewsDataManager
import online.lanvavex.app.slideshow.OnboardingDataManager
import online.lanvavex.app.slideshow.SlideshowActivity
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.widgets.CarBluetoothControlButton
import online.lanvavex.app.widgets.DialogAndroidAlert

class LoadingActivity : BaseLanvavexMvpActivity(), LoadingView, LocationServiceImpl.LocationServiceDelegate, LocationFragment.LocationDelegate {
    /**
     * Selects the branch nextActivity takes: OPEN_REGION_SELECTION may switch baseUrl or ask the
     * user to confirm or pick a region, while REQUEST_BRANDING_SETTINGS only continues loading.
     */
    enum class State {
        OPEN_REGION_SELECTION,
        REQUEST_BRANDING_SETTINGS
    }

    /**
     * Assigned by LoadingActivityPresentersBinder.bind, which gets the instance from
     * providePresenter below.
     */
    @InjectPresenter
    lateinit var loadingPresenter: LoadingPresenter

    @ProvidePresenter
    fun providePresenter(): LoadingPresenter {
        // The presenter comes from the loading DI component, which onDestroy destroys only when
        // the activity is finishing, so a recreated activity asks the same component again.
        return Injector.getInstance().provideLoadingComponent().getLoadingPresenter()!!
    }

    // Restarts the loading flow
    override fun reloadLoading() {
        // Repeats the branch taken after the remote configuration succeeds, so a reload parses the
        // global config again and redoes region handling.
        successRequestFirebase()
    }

    /**
     * Registered in onResume and unregistered in onPause, so adapter state changes are received
     * only while the screen is in the foreground.
     */
    private val bluetoothStateReceiver = BluetoothStateReceiver()

    /**
     * Copied from Preferences.city in successRequestFirebase. Empty means no region has been
     * chosen yet, and nextActivity then shows the region list or the confirm dialog instead of
     * going on.
     */
    private var cityID: String = ""

    // True while the location permission dialog opened by onResume is showing.
    private var locationPermissionRequested = false


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the companion flag is already true while creation runs. Its
        // setter is private, and nothing in this class sets it back to false.
        launched = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        val language = resources.configuration.locale.language
        Constants.isRefreshZone = true
        // The menu is requested with the device locale's language code, for example "en".
        loadingPresenter.getCustomMenu(language)

        Utils.KEY_GOOGLE_MAPS = getString(R.string.google_api_key)
        // A resource flag locks the screen to portrait on builds that need it.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The alternate splash hides the standard content and shows a full background image plus a
        // title image instead.
        if (resources.getBoolean(R.bool.loadingBottomBackground)) {
            findViewById<View>(R.id.loadingContent).visibility = View.GONE
            findViewById<View>(R.id.loadingBottomBackgroundLayout).visibility = View.VISIBLE

            Glide.with(this).load(R.drawable.splash_background).into(findViewById<ImageView>(R.id.loadingBottomBackground))
            Glide.with(this).load(R.drawable.splash_title).into(findViewById<ImageView>(R.id.loadingBottomTitle))
        }
        Glide.with(this).load(R.drawable.smart44).into(findViewById<ImageView>(R.id.imageLogo))

        if(resources.getBoolean(R.bool.is_show_big_logo)) {
            findViewById<ImageView>(R.id.logoLoadingImage).visibility = View.VISIBLE
            Glide.with(this).load(R.drawable.launch).into(findViewById<ImageView>(R.id.logoLoadingImage))
        }

        // The tech menu button's visibility is set by showTechMenu. A SecurityException from
        // starting TechActivity is only logged, and the screen stays open.
        findViewById<Button>(R.id.buttonTechMenu).setOnClickListener { v ->
            try {
                startActivity(Intent(this, TechActivity::class.java))
            } catch (e: SecurityException) {
                Log.e("lanvavex", e.message!!)
            }
        }

        findViewById<CarBluetoothControlButton>(R.id.bluetoothControlButton).setOnClickListener { v -> loadingPresenter.onBluetoothButtonClick() }

        if (resources.getBoolean(R.bool.hideLoadingCopyright)) {
            findViewById<TextView>(R.id.textCopyright).visibility = View.INVISIBLE
        }

        // The status bar colour can only be set from API 21 on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.loading_activity_status_bar_color)
        }

        // Logs the stored value under the "RemoteMessageLog" key. Any exception here is printed
        // and does not stop creation.
        try {
            val preferences = applicationContext.getSharedPreferences("RemoteMessageLog", 0)
            Log.d("RemoteMessageLog", "RemoteMessageLog: " + preferences.getString("RemoteMessageLog", null))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        if (resources.getBoolean(R.bool.is_any_brand)) {
            // The permission dialog pauses and then resumes this activity, so the flag alternates.
            // The first resume asks for permission, and the resume after the dialog closes only
            // clears the flag, leaving onRequestPermissionsResult to continue the flow.
            if (locationPermissionRequested) {
                locationPermissionRequested = false
            } else {
                locationPermissionRequested = true
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
            }
        }else{
            // Builds without is_any_brand start the configuration request on every resume.
            loadingPresenter.requestFirebase()
        }
        Log.d("lanvavex", "request user data")
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            Log.d("lanvavex",  LoadingActivity::class.java.simpleName + " BluetoothStateReceiver registered")
    }


    override fun onPause() {
        super.onPause()
        // The presenter is detached on every pause. The next onResume starts the flow again.
        loadingPresenter.onDetach()
        unregisterReceiver(bluetoothStateReceiver)
            Log.d("lanvavex",  LoadingActivity::class.java.simpleName + " BluetoothStateReceiver unregistered")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Configuration-change recreation keeps the component. Only a real finish releases it.
        if (isFinishing) {
            Injector.getInstance().destroyLoadingComponent()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Loading continues whether or not permission was granted. An empty baseUrl means the
        // configuration has not been loaded yet, so it is requested; otherwise loading goes on
        // with region selection.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
                     if(Constants.baseUrl.isEmpty()) {
                         loadingPresenter.requestFirebase()
                   } else {
                         loadingPresenter.onProcessLoadingWithRegionSelection()
                   }

        }
        if (requestCode == REQUEST_BLUETOOTH_LOCATION_PERMISSION) {
            // The Bluetooth request asks for two permissions, and the presenter is told only when
            // both are granted. A result of any other length, such as an empty array from a
            // cancelled request, does nothing.
            if (grantResults.size == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    loadingPresenter.onBluetoothPermissionGranted()
                } else {
                    CarBluetoothControlUtil.showLocationSettingsSnackbar(findViewById<CarBluetoothControlButton>(R.id.bluetoothControlButton), this)
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showTechMenu(show: Boolean) {
        Log.d("lanvavex", "showTechMenu " + show)
        if (show) {
            findViewById<Button>(R.id.buttonTechMenu).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.buttonTechMenu).visibility = View.GONE
        }
    }

    override fun showLoginScreen(authMode: AuthMode) {

        val intent: Intent
        val firstRun = Preferences.firstRun
        // With vezuha on a first run, onboarding slides are shown if any exist, otherwise
        // FirstOpenActivity. Builds without it show slides only when it is a first run and entries
        // exist.
        if (resources.getBoolean(R.bool.vezuha) && firstRun) {
            intent = if (OnboardingDataManager.hasEntries)
                SlideshowActivity.newIntent(OnboardingDataManager.entryData, authMode)
            else
                FirstOpenActivity.newIntent(authMode)

        } else {
            intent = if (firstRun && OnboardingDataManager.hasEntries) {
                SlideshowActivity.newIntent(OnboardingDataManager.entryData, authMode)
            } else {
                // agreementScreen always leads to PasswordLoginActivity. Otherwise authMode
                // decides, for example firstRun false, no agreementScreen and AuthMode.Sms give
                // SmsLoginActivity.
                if (resources.getBoolean(R.bool.agreementScreen)) {
                    Intent(this, PasswordLoginActivity::class.java)
                } else {
                    when (authMode) {
                        AuthMode.Sms -> Intent(this, SmsLoginActivity::class.java)

                        AuthMode.Password -> Intent(this, PasswordLoginActivity::class.java)
                    }
                }

            }
        }
        startActivity(intent)
        // The splash finishes so that Back from the next screen does not return to it.
        finish()
    }

    override fun showMapScreen() {
        Log.d("lanvavex", "showMapScreen")
        KotlinUtils.log("LoadingActivity.showMapScreen")
        // Pending news entries are shown as a slideshow first. With none, the map opens directly.
        val intent = if (NewsDataManager.hasEntries)
            SlideshowActivity.newIntent(NewsDataManager.entryData)
        else
            Intent(this, MapActivity::class.java)
        startActivity(intent)

        finish()
    }

    override fun showUpdateAppMessage() {
        // The update button opens the store app's page for this package and falls back to the web
        // page when no app handles the market URI. Both "later" and dismissing the dialog report
        // onUpdateRejected.
        AlertDialog.Builder(this).setTitle(R.string.new_version_dialog_title)
                .setMessage(R.string.new_version_dialog_message)
                .setPositiveButton(R.string.new_version_dialog_update_button_label) { dialog, which ->
                    val appPackageName = packageName
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                    }
                }.setNegativeButton(R.string.new_version_dialog_later_cancel_button_label) { dialog, which -> loadingPresenter.onUpdateRejected() }
                .setOnCancelListener { loadingPresenter.onUpdateRejected() }
                .show()
    }

    override fun setBluetoothControlState(state: Int) {
        findViewById<CarBluetoothControlButton>(R.id.bluetoothControlButton).setState(state)
    }

    override fun showCarBluetoothError(errorCode: Int) {
        CarBluetoothControlUtil.showCarBluetoothError(this, errorCode)
    }

    override fun requestBluetoothPermission() {
        // The rationale check uses only the coarse permission (index 1). When a rationale is due,
        // the request is made from the dialog's button.
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
            CarBluetoothControlUtil.showBluetoothPermissionRationaleDialog(this, DialogInterface.OnClickListener { dialog, which -> requestLocationPermission(permissions) })
        } else {
            requestLocationPermission(permissions)
        }
    }

    private fun requestLocationPermission(permissions: Array<String>) {
        // This request code sends the result to the Bluetooth branch of
        // onRequestPermissionsResult, not to the region flow.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_BLUETOOTH_LOCATION_PERMISSION)
    }

    override fun requestEnableLocation() {
        CarBluetoothControlUtil.requestEnableLocation(this)
    }

    //update coordinates
    override fun updateWithCoordinate(location: android.location.Location?) {

        // A null location gives a null coordinate, which is still passed on together with the
        // stored cityID, so region checking runs either way.
        var coordinate: Coordinates? = null
        location?.let {
            Log.d("Coordinate", ""+ it.latitude + it.longitude)
            coordinate = Coordinates(it.latitude,it.longitude)
        }

        loadingPresenter.checkRegionSelection(baseContext, applicationContext.resources.configuration.locale, coordinate,cityID)

    }

    //next screen after the region check
    override fun nextActivity(state:State,location: online.lanvavex.app.DataModels.Location?, countryID: String, coordinates: Coordinates?) {

        // With no detected location and no stored city, the user picks from the list. A stored
        // city with no detected location goes on loading without changing baseUrl.
        if (location == null && cityID.isEmpty()) {
            LocationFragment.show(supportFragmentManager, false, this)
        } else if (location == null) {
            loadingPresenter.onProcessLoadingWithRegionSelection()
        } else {
            // The city name is the first name whose key is contained in the device language code.
            // For example, language "ru" with keys "en" and "ru" picks the "ru" name.
            var language = applicationContext.resources.configuration.locale.language
            var cityName: String? = ""
                for ((key) in location!!.name){
                    if(language.contains(key)){
                        cityName = location.name[key]
                        break
                    }
                }

            // Falls back to the English name when no key matched or the matched name is empty.
            if (cityName.isNullOrEmpty()) {
                cityName = location.name["en"]
            }

            when(state) {

                State.OPEN_REGION_SELECTION ->{

                    // With a stored city, baseUrl is replaced only when the detected location has
                    // that same id. Otherwise the current baseUrl is kept, and loading continues
                    // in both cases.
                    if(cityID.isNotEmpty()){
                        if(location.id.equals(cityID)){
                            Constants.baseUrl = location.url
                        }
                        loadingPresenter.onProcessLoadingWithRegionSelection()
                    } else {
                        // Without a stored city, a missing coordinate opens the region list.
                        // Otherwise the user confirms the detected city: yes stores its id and
                        // url, and no opens the list.
                        if (coordinates == null) {
                            LocationFragment.show(supportFragmentManager, false, this)

                        } else {
                            val yesText =   getString(R.string.yes)
                            val noText =    getString(R.string.no)
                            val dialog = DialogRegionSelection.getDialogAlertAndroid(cityName, yesText, noText,object: DialogAndroidAlert.DelegateDialogAndroid{
                                override fun onSuccess() {
                                    //-- Remember the selected region
                                    Preferences.city = location.id
                                    Constants.baseUrl = location.url

                                    loadingPresenter.onProcessLoadingWithRegionSelection()
                                }

                                override fun onCancel() {
                                    LocationFragment.show(supportFragmentManager, false, this@LoadingActivity)
                                }
                            })
                            dialog.isCancelable = false //not for back button on device
                            dialog.show(supportFragmentManager, "Location")
                        }
                    }
                } //end when REGION_SELECTION
                State.REQUEST_BRANDING_SETTINGS -> {
                    loadingPresenter.onProcessLoadingWithRegionSelection()
                }
            } } //end  when state

    }

    //Success request firebase
    override fun successRequestFirebase() {
        // The global config JSON is parsed with Gson. A null result is treated as selectOnStart
        // being false.
        val globalResponse = loadingPresenter.configRepository.global
        val globalGmz = CarBookingResponseData.gson.fromJson(globalResponse, Global::class.java)

        if (resources.getBoolean(R.bool.is_any_brand) || (globalGmz != null && globalGmz.selectOnStart)) {
            cityID = Preferences.city

            // The service is created with this activity as its delegate. Its current location may
            // be null and is passed on unchanged.
            val locationService = LocationServiceImpl(this)
            if (locationService.location != null)
                Log.d("Coordinate", "" + locationService.location!!.latitude + locationService.location!!.longitude)

            loadingPresenter.checkRegionSelection(baseContext, applicationContext.resources.configuration.locale, locationService.location, cityID)
        } else {
            loadingPresenter.onProcessLoadingWithRegionSelection()
        }
    }

    //offer to retry loading after a delay
    override fun showRetry() {
        // Waits one minute before offering a retry. OK restarts loading with region selection, and
        // cancel finishes the activity. The subscription is added to startDisposable.
        Observable.just(Unit)
                .delay(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                DialogAndroidAlert.getDialogAlertAndroid("Could not load data. Would you like to retry?", getString(R.string.dialog_ok), getString(R.string.cancel), object : DialogAndroidAlert.DelegateDialogAndroid{

                    override fun onSuccess() {
                        loadingPresenter.onProcessLoadingWithRegionSelection()
                    }

                    override fun onCancel() {
                        finish()
                    }
                }).show(supportFragmentManager, "retry")
            }.addTo(startDisposable)
    }

    //Redirect to chat registration
    override fun chatRegistration() {
        startActivity(ChatRegistrationActivity.newIntent())
    }



    companion object {

        @JvmField
        val REFERRER_REGISTRATION_KEY = "referrerRegistration"
        /**
         * This request code and MY_PERMISSIONS_REQUEST_LOCATION (99) must differ, because
         * onRequestPermissionsResult tells the two flows apart by them.
         */
        private val REQUEST_BLUETOOTH_LOCATION_PERMISSION = 0
        /**
         * Readable from anywhere, but only this class can set it.
         */
        var launched = false
            private set
        private val MY_PERMISSIONS_REQUEST_LOCATION = 99

        fun newIntent(): Intent {
            return Intent(LanvaVexApplication.getInstance(), LoadingActivity::class.java)
        }
    }

}
