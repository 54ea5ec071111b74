/*
 * Exposes app settings backed by Firebase Remote Config, with a built-in default map that answers
 * every key until a fetched config has been activated. On construction the defaults and settings
 * are installed on the shared Remote Config instance and the last fetch status is logged.
 * updateCache starts a fetch only when the network service reports a connection, and activates
 * whatever was fetched before notifying the caller. Each override property then reads the current
 * active value on every access, except selectNearestCarOnAppStart, which is read once at
 * construction, and baseUrl and nextAppUrl, which prefer other sources first.
 */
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

/**
 * Scoped to the config DI scope, so within that scope all readers share one instance and see the
 * same activated values.
 */
@ConfigScope
class ConfigRepositoryFirebaseImpl(
    context: Context,
    private val networkConnectivityService: NetworkConnectivityService,
    private val userSettingsRepository: UserSettingsRepository
) : ConfigRepository {

    /**
     * Fallback values, keyed exactly as the getters below read them. Numeric defaults are written
     * as Int but read back through getLong or getDouble; for example, taxiDistance 2000 is
     * returned by showTaxiDistance as 2000.0. Keys read below but absent here, such as nextAppUrl
     * and mapboxKey, yield an empty string until the server supplies them.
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

    /**
     * FirebaseRemoteConfig.getInstance() returns a process-wide singleton, so these defaults and
     * settings apply to every user of Remote Config in the app, not only this repository.
     */
    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        setDefaults(defaultConfig)
        setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
            .build())
    }

    /**
     * Evaluated once, while the object is built, so a later fetch and activation does not change
     * what selectNearestCarOnAppStart returns for this instance.
     */
    private val _selectNearestCarOnAppStart = firebaseRemoteConfig.getBoolean("selectNearestCarOnAppStart")

    /**
     * Kept so that getMapBoxKey can read its fallback string resource after construction.
     */
    var _Context: Context = context

    /**
     * Runs after the property initializers above, so the defaults are already set when the status
     * and the values it logs are read.
     */
    init {
        logLastFetchStatus()
    }

    /**
     * With no connection the callback gets onDataNotAvailable and nothing is fetched, so the
     * currently active values, or the defaults, stay in effect.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        if (networkConnectivityService.isConnected()) {
            // The argument is the cache expiration in seconds, so values fetched within the last
            // 10 seconds are reused instead of being requested from the server again.
            firebaseRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        // Activation runs whether the fetch task succeeded or failed, because the
                        // task result is not checked. It returns false when there was nothing new
                        // to activate.
                        val fetchedConfigActivated = firebaseRemoteConfig.activateFetched()
                        Log.d("roadhire", javaClass.simpleName + " fetched config activated - " + fetchedConfigActivated)
                        logLastFetchStatus()
                        // onSuccess is reported for every completed task, including failed or
                        // throttled fetches. Callers can only tell the outcome from the status
                        // that logLastFetchStatus writes to the log.
                        updateCacheCallback.onSuccess()
                    }
                })
        } else {
            updateCacheCallback.onDataNotAvailable()
        }
    }

    /**
     * The region selection URL wins when region selection is on and a URL has been chosen, then
     * the tech-mode URL, then Remote Config. For example, with region selection on but an empty
     * Constants.baseUrl, tech mode decides the result.
     */
    override val baseUrl: String get()  {
        return when {
            Constants.isUseRegionSelection && Constants.baseUrl.isNotEmpty() -> Constants.baseUrl
            DevConfig.isTechModeEnabled -> DevConfig.baseUrl
            else -> firebaseRemoteConfig.getString("baseUrl")
        }
    }

    override val latestAppVersion get() = firebaseRemoteConfig.getLong("latestAndroidAppVersion")

    override val showRefreshButton get() = firebaseRemoteConfig.getBoolean("showRefresh")

    override val showTaxiDistance get() = firebaseRemoteConfig.getDouble("taxiDistance")

    override val qualityControlContacts: String get() = firebaseRemoteConfig.getString("qualityControlContacts")!!

    override val defectsEmail get() = firebaseRemoteConfig.getString("defectsEmail")!!

    override val telegramBotContacts get() = firebaseRemoteConfig.getString("telegramBotContact")!!

    override val hasFuelList get() = firebaseRemoteConfig.getBoolean("hasFuelList")

    override val isShowFinishFuel get() = firebaseRemoteConfig.getBoolean("isShowFinishFuel")

    override val global get() = firebaseRemoteConfig.getString("locations")!!

    /**
     * The longest image side is stored as a long and narrowed to Int. The default is 600.
     */
    override val largeSide get() = firebaseRemoteConfig.getLong("androidPhotoSize").toInt()

    override val qualityImage get() = firebaseRemoteConfig.getLong("qualityImage").toInt()

    override val isShowPenalty get() = firebaseRemoteConfig.getBoolean("isShowPenalty")

    override val cpApi get() = firebaseRemoteConfig.getBoolean("cpApi")

    override val selectNearestCarOnAppStart get() = _selectNearestCarOnAppStart

    override val scanBankCard get() = firebaseRemoteConfig.getBoolean("scanBankCard")

    override val logEmail get() = firebaseRemoteConfig.getString("logEmail")!!

    override val showDebtAlert get() = firebaseRemoteConfig.getBoolean("showDebtAlert")

    override val askForPhotosOnPark get() = firebaseRemoteConfig.getBoolean("askForPhotosOnPark")

    override val askForPhotosOnFinishFromPark get() = firebaseRemoteConfig.getBoolean("askForPhotosOnFinishFromPark")

    override val askForPhotosOnFinishFromDrive get() = firebaseRemoteConfig.getBoolean("askForPhotosOnFinishFromDrive")

    override val androidMapType: String get() = firebaseRemoteConfig.getString("androidMapType")

    /**
     * True when either the remote flag is on or the user has enabled beta functions locally, so
     * the remote flag cannot turn the chat off for beta users.
     */
    override val androidSignupChat get() = firebaseRemoteConfig.getBoolean("androidSignupChat") ||
            userSettingsRepository.isBetaFunctionsEnabled()

    override val showSendLog get() = firebaseRemoteConfig.getBoolean("showSendLog")

    override val qrFeatureAvailable: Boolean get() = firebaseRemoteConfig.getBoolean("qrFeatureAvailable")

    override val isFiltersVisible: Boolean get() = firebaseRemoteConfig.getBoolean("isFiltersVisible")

    override val androidCarViewVersion get() = firebaseRemoteConfig.getLong("androidCarViewVersion")

    override val googlePay get() = firebaseRemoteConfig.getBoolean("googlePay")

    override val testAnalyticsUrl: String get() = firebaseRemoteConfig.getString("testAnalyticsUrl")

    override val testAnalyticsAaId: String get() = firebaseRemoteConfig.getString("testAnalyticsAaid")

    override val mapBoxStyle: String get() = firebaseRemoteConfig.getString("mapboxStyle")

    override val technicianFuleLevelLow get() = firebaseRemoteConfig.getLong("technicianFuleLevelLow").toInt()

    override val technicianFuleLevelMedium get() = firebaseRemoteConfig.getLong("technicianFuleLevelMedium").toInt()

    override val technicianFuleLevelHigh get() = firebaseRemoteConfig.getLong("technicianFuleLevelHigh").toInt()

    override val actionBarRedirectToCardsList get() = firebaseRemoteConfig.getBoolean("actionBarRedirectToCardsList")

    override val showBookButtonInRateCards get() = firebaseRemoteConfig.getBoolean("showBookButtonInRateCards")

    override val appRateRequestPeriod get() = firebaseRemoteConfig.getLong("appRateRequestPeriod").toInt()

    // Branding settings take precedence, then remote config, then the built-in default
    override val nextAppUrl get() =
        (Injector.getInstance().provideConfigComponent().getBrandingDataRepository()
            .getCachedBrandingInfo()?.settings?.nextAppUrl
            .takeIf { !it.isNullOrEmpty() }
            ?: firebaseRemoteConfig.getString("nextAppUrl"))
            .takeIf { !it.isNullOrEmpty() }
            ?: "https://app.roadhire.example/distrib/"

    /**
     * An empty or missing remote mapboxKey falls back to the token bundled in resources.
     */
    override fun getMapBoxKey(): String =
        firebaseRemoteConfig.getString("mapboxKey").takeIf { !it.isNullOrEmpty() } ?: _Context.getString(R.string.mapboxToken)

    /**
     * The status reflects the most recent fetch attempt. An unknown constant is logged as
     * Undefined.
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
        // Reading baseUrl here goes through the same precedence rules as any other caller, so the
        // log shows the URL the app would actually use.
        Log.d("roadhire", ConfigRepositoryFirebaseImpl::class.java.simpleName + " baseUrl: " +
                "${baseUrl}/n latest app version: ${latestAppVersion}/n" +
                " show refresh button: ${showRefreshButton}/n show taxi distance: ${showTaxiDistance}")
    }

    companion object {
        /**
         * Measured in seconds and passed straight to fetch.
         */
        private const val CACHE_EXPIRATION = 10L
    }
}
