package online.lanvavex.app.data.repository

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import online.lanvavex.app.Constants
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.DevConfig
import online.lanvavex.app.R
import online.lanvavex.app.data.NetworkConnectivityService
import online.lanvavex.app.presentation.di.ConfigScope
import online.lanvavex.app.presentation.di.Injector

/**
 * Implements ConfigRepository on AppGallery Connect remote config: each getter reads one key,
 * falling back to the matching entry of defaultConfig until a fetched value has been applied.
 */
@ConfigScope
class ConfigRepositoryHuaweiImpl(
    context: Context,
    private val networkConnectivityService: NetworkConnectivityService,
    private val userSettingsRepository: UserSettingsRepository
) : ConfigRepository {

    var _Context: Context = context
    private val huaweiRemoteConfig: AGConnectConfig
    /**
     * Defaults applied in init, so every key here resolves before any fetch. Repeated keys are
     * harmless because the later Pair wins in mapOf. "nextAppUrl" and "mapboxKey" have no default,
     * so their getters carry their own fallbacks.
     */
    private val defaultConfig = mapOf(
        Pair("baseUrl", context.getString(R.string.server_url_value)),
        Pair("latestAndroidAppVersion", 5322),
        Pair("showRefresh", true),
        Pair("taxiDistance", 2000),
        Pair("defectsEmail", context.getString(R.string.supportEmail)),
        Pair("qualityControlContacts", context.getString(R.string.supportPhoneNumber)),
        Pair("telegramBotContact", context.getString(R.string.supportPhoneNumber)),
        Pair("hasFuelList", false),
        Pair("isShowPenalty", true),
        Pair("androidPhotoSize", 600),
        Pair("qualityImage", 85),
        Pair("isShowFinishFuel", true),
        Pair("locations", ""),
        Pair("cpApi", true),
        Pair("selectNearestCarOnAppStart", true),
        Pair("scanBankCard", false),
        Pair("logEmail", context.getString(R.string.supportEmail)),
        Pair("showDebtAlert", false),
        Pair("askForPhotosOnPark", true),
        Pair("askForPhotosOnFinishFromPark", false),
        Pair("askForPhotosOnFinishFromDrive", true),
        Pair("androidMapType", ""),
        Pair("askForPhotosOnFinishFromDrive", true),
        Pair("showDebtAlert", false),
        Pair("androidSignupChat", false),
        Pair("showSendLog", true),
        Pair("qrFeatureAvailable", false),
        Pair("isFiltersVisible", true),
        Pair("googlePay", false),
        Pair("androidCarViewVersion", 4),
        Pair("mapboxStyle", context.getString(R.string.mapboxStyle)),
        Pair("testAnalyticsAaid", ""),
        Pair("testAnalyticsUrl", ""),
        Pair("technicianFuleLevelLow", 25),
        Pair("technicianFuleLevelMedium", 50),
        Pair("technicianFuleLevelHigh", 75),
        Pair("actionBarRedirectToCardsList", false),
        Pair("showBookButtonInRateCards", true),
        Pair("appRateRequestPeriod", 3)
    )

    // Read once on creation; later fetches don't change it
    private val selectNearestCarOnAppStart: Boolean

    init {
        huaweiRemoteConfig = AGConnectConfig.getInstance()
        huaweiRemoteConfig.applyDefault(defaultConfig)

        // Captured once here, so a later updateCache cannot flip this flag during the life of this
        // instance.
        selectNearestCarOnAppStart = huaweiRemoteConfig.getValueAsBoolean("selectNearestCarOnAppStart")
    }

    override fun getAndroidMap(): ConfigRepository.MapType {
        val mapType = super.getAndroidMap()
        return mapType
    }

    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        if (networkConnectivityService.isConnected()) {
            // CACHE_EXPIRATION (10) is handed to fetch as the cache interval.
            huaweiRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnSuccessListener {
                    // Fetched values only take effect after apply; without it the getters keep
                    // returning defaults or older values.
                    huaweiRemoteConfig.apply(it)
                    updateCacheCallback.onSuccess()
                }
                .addOnFailureListener { e: Exception ->
                    Log.d("HuaweiRemoteConfigLog", e.message!!)
                }
        } else {
            // Offline: report at once instead of starting a fetch.
            updateCacheCallback.onDataNotAvailable()
        }
    }

    /**
     * Priority: region-selected URL if region selection is on and one is set, then the tech-mode
     * URL, then the remote value.
     */
    override fun getBaseUrl(): String =
        if (Constants.isUseRegionSelection && Constants.baseUrl.isNotEmpty())
            Constants.baseUrl
        else if (DevConfig.isTechModeEnabled())
            DevConfig.baseUrl
        else
            huaweiRemoteConfig.getValueAsString("baseUrl")

    override fun getLatestAppVersion(): Long = huaweiRemoteConfig.getValueAsLong("latestAndroidAppVersion")

    override fun getShowRefreshButton(): Boolean = huaweiRemoteConfig.getValueAsBoolean("showRefresh")

    /**
     * Stored as the integer 2000 but read as a double, giving 2000.0.
     */
    override fun getShowTaxiDistance(): Double = huaweiRemoteConfig.getValueAsDouble("taxiDistance")

    override fun getQualityControlContacts(): String = huaweiRemoteConfig.getValueAsString("qualityControlContacts")

    override fun getDefectsEmail(): String = huaweiRemoteConfig.getValueAsString("defectsEmail")

    override fun getTelegramBotContacts(): String = huaweiRemoteConfig.getValueAsString("telegramBotContact")

    override fun getHasFuelList(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("hasFuelList")
    }

    override fun isShowFinishFuel(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("isShowFinishFuel")
    }

    override fun getGlobal(): String {
        return huaweiRemoteConfig.getValueAsString("locations")
    }

    /**
     * Read as Long and narrowed to Int; the default of 600 fits without loss.
     */
    override fun getLargeSide(): Int {
        return huaweiRemoteConfig.getValueAsLong("androidPhotoSize").toInt()
    }

    override fun getQualityImage(): Int {
        return huaweiRemoteConfig.getValueAsLong("qualityImage").toInt()
    }

    override fun isShowPenalty(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("isShowPenalty")
    }

    override fun getCpApi(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("cpApi")
    }

    /**
     * Returns the value captured at construction, not the current remote value.
     */
    override fun getSelectNearestCarOnAppStart(): Boolean {
        return selectNearestCarOnAppStart
    }

    override fun getScanBankCard(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("scanBankCard")
    }

    override fun getLogEmail(): String {
        return huaweiRemoteConfig.getValueAsString("logEmail")
    }

    override fun getShowDebtAlert(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("showDebtAlert")
    }

    override fun getAskForPhotosOnPark(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnPark")
    }

    override fun getAskForPhotosOnFinishFromPark(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnFinishFromPark")
    }

    override fun getAskForPhotosOnFinishFromDrive(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnFinishFromDrive")
    }

    override fun getAndroidMapType(): String {
        return huaweiRemoteConfig.getValueAsString("androidMapType")
    }

    override fun getAndroidSignupChat(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("androidSignupChat")
    }

    override fun getShowSendLog(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("showSendLog")
    }

    override fun getQrFeatureAvailable(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("qrFeatureAvailable")
    }

    override fun isFiltersVisible(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("isFiltersVisible")
    }

    /**
     * Declared nullable but getValueAsLong returns a plain Long, so this never yields null here.
     */
    override fun getAndroidCarViewVersion(): Long? {
        return huaweiRemoteConfig.getValueAsLong("androidCarViewVersion")
    }

    override fun getGooglePay(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("googlePay")
    }

    override fun getTestAnalyticsUrl(): String {
        return huaweiRemoteConfig.getValueAsString("testAnalyticsUrl")
    }

    override fun getTestAnalyticsAaId(): String {
        return huaweiRemoteConfig.getValueAsString("testAnalyticsAaid")
    }

    override fun getMapBoxStyle(): String {
        return huaweiRemoteConfig.getValueAsString("mapboxStyle")
    }

    override fun getTechnicianFuleLevelLow(): Int {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelLow").toInt()
    }

    override fun getTechnicianFuleLevelMedium(): Int {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelMedium").toInt()
    }

    override fun getTechnicianFuleLevelHigh(): Int {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelHigh").toInt()
    }

    override fun getActionBarRedirectToCardsList(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("actionBarRedirectToCardsList")
    }

    override fun getShowBookButtonInRateCards(): Boolean {
        return huaweiRemoteConfig.getValueAsBoolean("showBookButtonInRateCards")
    }

    override fun getAppRateRequestPeriod(): Int {
        return huaweiRemoteConfig.getValueAsLong("appRateRequestPeriod").toInt()
    }

    /**
     * Priority: cached branding settings, then remote config, then a hardcoded download URL. Empty
     * strings count as missing at each step, so the !! cannot fail.
     */
    override fun getNextAppUrl(): String {
        val brand: BrandingInfo? = Injector.getInstance().provideConfigComponent().brandingDataRepository.getCachedBrandingInfo()
        var nextAppUrl = brand?.settings?.nextAppUrl
        if (nextAppUrl.isNullOrEmpty()) {
            nextAppUrl = huaweiRemoteConfig.getValueAsString("nextAppUrl")
        }
        if (nextAppUrl.isNullOrEmpty()) {
            nextAppUrl = "https://downloads.fleetapp.example/distrib/"
        }
        return nextAppUrl!!
    }

    /**
     * Falls back to the bundled resource token when the remote key is empty or unset.
     */
    override fun getMapBoxKey(): String {
        var token = huaweiRemoteConfig.getValueAsString("mapboxKey")
        if (TextUtils.isEmpty(token)) {
            token = _Context?.getString(R.string.mapboxToken)
        }
        return token!!
    }

    private fun logLastFetchStatus() {
        // "/n" is literal text, not a newline escape, so the output stays on one line.
        Log.d("fleetapp", ConfigRepositoryHuaweiImpl::class.java.simpleName + " last remote config fetch status: Undefined")
        Log.d(
                "fleetapp",
                ConfigRepositoryHuaweiImpl::class.java.simpleName + " baseUrl: " + getBaseUrl()
                        + "/n latest app version: " + getLatestAppVersion()
                        + "/n show refresh button: " + getShowRefreshButton()
                        + "/n show taxi distance: " + getShowTaxiDistance()
        )
    }

    companion object {
        private const val CACHE_EXPIRATION = 10L
    }
}
