package online.lanvavex.app.data.repository

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import online.lanvavex.app.Constants
import online.lanvavex.app.DevConfig
import online.lanvavex.app.R
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.presentation.di.ConfigScope
import online.lanvavex.app.presentation.di.Injector

@ConfigScope
class ConfigRepositoryFirebaseImpl(
    context: Context,
    private val networkConnectivityService: NetworkConnectivityService,
    private val userSettingsRepository: UserSettingsRepository
) : ConfigRepository {

    /**
     * Local fallbacks used until a fetch is activated and for any key the remote side does not
     * set. Keys repeated later in the list keep the value of the last entry, which here equals the
     * first.
     */
    private val defaultConfig = mapOf(
        "baseUrl" to context.getString(R.string.server_url_value),
        "latestAndroidAppVersion" to 5322,
        "showRefresh" to true,
        "taxiDistance" to 2000,
        "defectsEmail" to context.getString(R.string.supportEmail),
        "qualityControlContacts" to context.getString(R.string.supportPhoneNumber),
        "telegramBotContact" to context.getString(R.string.supportPhoneNumber),
        "hasFuelList" to false,
        "isShowPenalty" to true,
        "androidPhotoSize" to 600,
        "qualityImage" to 85,
        "isShowFinishFuel" to false,
        "locations" to "",
        "cpApi" to true,
        "selectNearestCarOnAppStart" to true,
        "scanBankCard" to false,
        "logEmail" to context.getString(R.string.supportEmail),
        "showDebtAlert" to false,
        "askForPhotosOnPark" to true,
        "askForPhotosOnFinishFromPark" to false,
        "askForPhotosOnFinishFromDrive" to true,
        "androidMapType" to "",
        "askForPhotosOnFinishFromDrive" to true,
        "showDebtAlert" to false,
        "androidSignupChat" to false,
        "showSendLog" to true,
        "qrFeatureAvailable" to false,
        "isFiltersVisible" to true,
        "googlePay" to false,
        "androidCarViewVersion" to 4,
        "mapboxStyle" to context.getString(R.string.mapboxStyle),
        "testAnalyticsAaid" to "",
        "testAnalyticsUrl" to "",
        "technicianFuleLevelLow" to 25,
        "technicianFuleLevelMedium" to 50,
        "technicianFuleLevelHigh" to 75,
        "actionBarRedirectToCardsList" to false,
        "showBookButtonInRateCards" to true,
        "appRateRequestPeriod" to 3
    )

    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        // Defaults must be set before any getter below is called, since the init block and the
        // property above read values immediately.
        setDefaults(defaultConfig)
        setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
            .build())
    }

    /**
     * Read once at construction, before any fetch in this instance is activated, so later fetches
     * do not change what getSelectNearestCarOnAppStart returns for the life of this object.
     */
    private val selectNearestCarOnAppStart = firebaseRemoteConfig.getBoolean("selectNearestCarOnAppStart")

    var _Context: Context = context

    init {
        logLastFetchStatus()
    }

    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        if (networkConnectivityService.isConnected()) {
            // CACHE_EXPIRATION is in seconds, so a call within 10 seconds of the last successful
            // fetch is served from the cached values rather than the network.
            firebaseRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        // Runs on failure too: the callback ignores task success, so onSuccess is
                        // reported even when the fetch failed and activateFetched has nothing new
                        // to apply.
                        val fetchedConfigActivated = firebaseRemoteConfig.activateFetched()
                        Log.d("roadhire", javaClass.simpleName + " fetched config activated - " + fetchedConfigActivated)
                        logLastFetchStatus()
                        updateCacheCallback.onSuccess()
                    }
                })
        } else {
            // Without a connection no fetch is tried and previously activated or default values
            // stay in effect.
            updateCacheCallback.onDataNotAvailable()
        }
    }

    override fun getBaseUrl(): String  {
        return when {
            // Order matters: a region-selected URL wins, then the tech-mode override, and only
            // then the remote value.
            Constants.isUseRegionSelection && Constants.baseUrl.isNotEmpty() -> Constants.baseUrl
            DevConfig.isTechModeEnabled() -> DevConfig.baseUrl
            else -> firebaseRemoteConfig.getString("baseUrl")
        }
    }

    override fun getLatestAppVersion() = firebaseRemoteConfig.getLong("latestAndroidAppVersion")

    override fun getShowRefreshButton() = firebaseRemoteConfig.getBoolean("showRefresh")

    /**
     * Stored as an integer default of 2000 but read as a double, so callers receive 2000.0.
     */
    override fun getShowTaxiDistance() = firebaseRemoteConfig.getDouble("taxiDistance")

    override fun getQualityControlContacts(): String = firebaseRemoteConfig.getString("qualityControlContacts")!!

    override fun getDefectsEmail() = firebaseRemoteConfig.getString("defectsEmail")!!

    override fun getTelegramBotContacts() = firebaseRemoteConfig.getString("telegramBotContact")!!

    override fun getHasFuelList() = firebaseRemoteConfig.getBoolean("hasFuelList")

    override fun isShowFinishFuel() = firebaseRemoteConfig.getBoolean("isShowFinishFuel")

    override fun getGlobal() = firebaseRemoteConfig.getString("locations")!!

    /**
     * Long values are narrowed to Int; a remote value above Int range would wrap.
     */
    override fun getLargeSide() = firebaseRemoteConfig.getLong("androidPhotoSize").toInt()

    override fun getQualityImage() = firebaseRemoteConfig.getLong("qualityImage").toInt()

    override fun isShowPenalty() = firebaseRemoteConfig.getBoolean("isShowPenalty")

    override fun getCpApi() = firebaseRemoteConfig.getBoolean("cpApi")

    override fun getSelectNearestCarOnAppStart() = selectNearestCarOnAppStart

    override fun getScanBankCard() = firebaseRemoteConfig.getBoolean("scanBankCard")

    override fun getLogEmail() = firebaseRemoteConfig.getString("logEmail")!!

    override fun getShowDebtAlert() = firebaseRemoteConfig.getBoolean("showDebtAlert")

    override fun getAskForPhotosOnPark() = firebaseRemoteConfig.getBoolean("askForPhotosOnPark")

    override fun getAskForPhotosOnFinishFromPark() = firebaseRemoteConfig.getBoolean("askForPhotosOnFinishFromPark")

    override fun getAskForPhotosOnFinishFromDrive() = firebaseRemoteConfig.getBoolean("askForPhotosOnFinishFromDrive")

    override fun getAndroidMapType(): String = firebaseRemoteConfig.getString("androidMapType")

    /**
     * The beta-functions setting turns this on even when the remote flag is off.
     */
    override fun getAndroidSignupChat() = firebaseRemoteConfig.getBoolean("androidSignupChat") ||
            userSettingsRepository.isBetaFunctionsEnabled()

    override fun getShowSendLog() = firebaseRemoteConfig.getBoolean("showSendLog")

    override fun getQrFeatureAvailable(): Boolean = firebaseRemoteConfig.getBoolean("qrFeatureAvailable")

    override fun isFiltersVisible(): Boolean = firebaseRemoteConfig.getBoolean("isFiltersVisible")

    override fun getAndroidCarViewVersion() = firebaseRemoteConfig.getLong("androidCarViewVersion")

    override fun getGooglePay() = firebaseRemoteConfig.getBoolean("googlePay")

    override fun getTestAnalyticsUrl(): String = firebaseRemoteConfig.getString("testAnalyticsUrl")

    override fun getTestAnalyticsAaId(): String = firebaseRemoteConfig.getString("testAnalyticsAaid")

    override fun getMapBoxStyle(): String = firebaseRemoteConfig.getString("mapboxStyle")

    override fun getTechnicianFuleLevelLow() = firebaseRemoteConfig.getLong("technicianFuleLevelLow").toInt()

    override fun getTechnicianFuleLevelMedium() = firebaseRemoteConfig.getLong("technicianFuleLevelMedium").toInt()

    override fun getTechnicianFuleLevelHigh() = firebaseRemoteConfig.getLong("technicianFuleLevelHigh").toInt()

    override fun getActionBarRedirectToCardsList() = firebaseRemoteConfig.getBoolean("actionBarRedirectToCardsList")

    override fun getShowBookButtonInRateCards() = firebaseRemoteConfig.getBoolean("showBookButtonInRateCards")

    override fun getAppRateRequestPeriod() = firebaseRemoteConfig.getLong("appRateRequestPeriod").toInt()

    // Branding settings take precedence, then remote config, then the built-in default
    override fun getNextAppUrl() =
        (Injector.getInstance().provideConfigComponent().getBrandingDataRepository()
            .getCachedBrandingInfo()?.settings?.nextAppUrl
            .takeIf { !it.isNullOrEmpty() }
            ?: firebaseRemoteConfig.getString("nextAppUrl"))
            .takeIf { !it.isNullOrEmpty() }
            ?: "https://app.roadhire.example/distrib/"

    /**
     * "mapboxKey" has no local default, so until a remote value arrives the string resource is
     * used.
     */
    override fun getMapBoxKey(): String =
        firebaseRemoteConfig.getString("mapboxKey").takeIf { !it.isNullOrEmpty() } ?: _Context.getString(R.string.mapboxToken)

    /**
     * Called from init, so it runs after every property above is initialised; moving the init
     * block earlier would read firebaseRemoteConfig before it exists.
     */
    private fun logLastFetchStatus() {
        val statusInt = firebaseRemoteConfig.info.lastFetchStatus
        val status = when (statusInt) {
            FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS -> "Success"
            FirebaseRemoteConfig.LAST_FETCH_STATUS_NO_FETCH_YET -> "No fetch yet"
            FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE -> "Failure"
            FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED -> "Throttled"
            else -> "Undefined"
        }
        Log.d("roadhire",
            ConfigRepositoryFirebaseImpl::class.java.simpleName + " last remote config fetch status: " + status)
        // Also calls getBaseUrl, which consults Constants and DevConfig, so the logged URL is the
        // one the app would actually use.
        Log.d("roadhire", ConfigRepositoryFirebaseImpl::class.java.simpleName + " baseUrl: " +
                "${getBaseUrl()}/n latest app version: ${getLatestAppVersion()}/n" +
                " show refresh button: ${getShowRefreshButton()}/n show taxi distance: ${getShowTaxiDistance()}")
    }

    companion object {
        /**
         * Seconds; see updateCache.
         */
        private const val CACHE_EXPIRATION = 10L
    }
}
