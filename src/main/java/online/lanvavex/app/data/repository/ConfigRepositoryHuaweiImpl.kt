/*
 * Supplies app settings from AppGallery Connect remote config, with a built-in default map applied
 * at construction so keys read before any fetch still resolve. updateCache fetches only when the
 * connectivity service reports a connection, applies the fetched values and then reports to the
 * callback. Most properties read the config on each access, so they reflect the last applied
 * fetch; selectNearestCarOnAppStart is the exception, captured once in init. baseUrl and
 * nextAppUrl put other sources ahead of the remote value: region constants or dev mode for the
 * first, cached branding info and a fixed address for the second.
 */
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

@ConfigScope
class ConfigRepositoryHuaweiImpl(
    context: Context,
    private val networkConnectivityService: NetworkConnectivityService,
    private val userSettingsRepository: UserSettingsRepository
) : ConfigRepository {

    /**
     * Kept so getMapBoxKey can read its string-resource fallback when the remote key is empty.
     */
    var _Context: Context = context
    private val huaweiRemoteConfig: AGConnectConfig
    /**
     * Keys here must match the names the getters read; mapboxKey and nextAppUrl have no entry, so
     * their getters check for empty and fall back themselves.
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
    private val _selectNearestCarOnAppStart: Boolean

    /**
     * applyDefault must run before the read below, so the captured flag always comes from a config
     * that already holds the defaults.
     */
    init {
        huaweiRemoteConfig = AGConnectConfig.getInstance()
        huaweiRemoteConfig.applyDefault(defaultConfig)

        _selectNearestCarOnAppStart = huaweiRemoteConfig.getValueAsBoolean("selectNearestCarOnAppStart")
    }

    /**
     * Keeps ConfigRepository's own implementation unchanged.
     */
    override fun getAndroidMap(): ConfigRepository.MapType {
        return super.getAndroidMap()
    }

    /**
     * Offline, the callback fires at once on the calling thread; online, it fires later from the
     * fetch listeners, so callers must not assume either timing.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        if (networkConnectivityService.isConnected()) {
            huaweiRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnSuccessListener {
                    // Values are applied before onSuccess so code run from the callback already
                    // sees the new settings through the getters.
                    huaweiRemoteConfig.apply(it)
                    updateCacheCallback.onSuccess()
                }
                .addOnFailureListener { e: Exception ->
                    Log.d("HuaweiRemoteConfigLog", e.message ?: e.toString())
                    updateCacheCallback.onDataNotAvailable()
                }
        } else {
            updateCacheCallback.onDataNotAvailable()
        }
    }

    /**
     * First match wins: with region selection on and a non-empty Constants.baseUrl, that is used;
     * if region selection is on but that URL is empty, dev tech mode is checked next, and only
     * then the remote value.
     */
    override val baseUrl: String get() =
        if (Constants.isUseRegionSelection && Constants.baseUrl.isNotEmpty())
            Constants.baseUrl
        else if (DevConfig.isTechModeEnabled)
            DevConfig.baseUrl
        else
            huaweiRemoteConfig.getValueAsString("baseUrl")

    override val latestAppVersion: Long get() = huaweiRemoteConfig.getValueAsLong("latestAndroidAppVersion")

    override val showRefreshButton: Boolean get() = huaweiRemoteConfig.getValueAsBoolean("showRefresh")

    /**
     * The default is stored as the Int 2000 but read back as a Double, giving 2000.0.
     */
    override val showTaxiDistance: Double get() = huaweiRemoteConfig.getValueAsDouble("taxiDistance")

    override val qualityControlContacts: String get() = huaweiRemoteConfig.getValueAsString("qualityControlContacts")

    override val defectsEmail: String get() = huaweiRemoteConfig.getValueAsString("defectsEmail")

    override val telegramBotContacts: String get() = huaweiRemoteConfig.getValueAsString("telegramBotContact")

    override val hasFuelList: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("hasFuelList")
    }

    override val isShowFinishFuel: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("isShowFinishFuel")
    }

    override val global: String get() {
        return huaweiRemoteConfig.getValueAsString("locations")
    }

    /**
     * The config yields a Long; toInt keeps only the low 32 bits, so values outside the Int range
     * would wrap.
     */
    override val largeSide: Int get() {
        return huaweiRemoteConfig.getValueAsLong("androidPhotoSize").toInt()
    }

    override val qualityImage: Int get() {
        return huaweiRemoteConfig.getValueAsLong("qualityImage").toInt()
    }

    override val isShowPenalty: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("isShowPenalty")
    }

    override val cpApi: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("cpApi")
    }

    /**
     * Returns the snapshot taken in init, so an updateCache call later in the session does not
     * change it for this instance.
     */
    override val selectNearestCarOnAppStart: Boolean get() {
        return _selectNearestCarOnAppStart
    }

    override val scanBankCard: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("scanBankCard")
    }

    override val logEmail: String get() {
        return huaweiRemoteConfig.getValueAsString("logEmail")
    }

    override val showDebtAlert: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("showDebtAlert")
    }

    override val askForPhotosOnPark: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnPark")
    }

    override val askForPhotosOnFinishFromPark: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnFinishFromPark")
    }

    override val askForPhotosOnFinishFromDrive: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("askForPhotosOnFinishFromDrive")
    }

    override val androidMapType: String get() {
        return huaweiRemoteConfig.getValueAsString("androidMapType")
    }

    override val androidSignupChat: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("androidSignupChat")
    }

    override val showSendLog: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("showSendLog")
    }

    override val qrFeatureAvailable: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("qrFeatureAvailable")
    }

    override val isFiltersVisible: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("isFiltersVisible")
    }

    override val androidCarViewVersion: Long? get() {
        return huaweiRemoteConfig.getValueAsLong("androidCarViewVersion")
    }

    override val googlePay: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("googlePay")
    }

    override val testAnalyticsUrl: String get() {
        return huaweiRemoteConfig.getValueAsString("testAnalyticsUrl")
    }

    override val testAnalyticsAaId: String get() {
        return huaweiRemoteConfig.getValueAsString("testAnalyticsAaid")
    }

    override val mapBoxStyle: String get() {
        return huaweiRemoteConfig.getValueAsString("mapboxStyle")
    }

    /**
     * Low, medium and high thresholds default to 25, 50 and 75; each is read as a Long and
     * narrowed to Int like the other numeric settings.
     */
    override val technicianFuleLevelLow: Int get() {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelLow").toInt()
    }

    override val technicianFuleLevelMedium: Int get() {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelMedium").toInt()
    }

    override val technicianFuleLevelHigh: Int get() {
        return huaweiRemoteConfig.getValueAsLong("technicianFuleLevelHigh").toInt()
    }

    override val actionBarRedirectToCardsList: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("actionBarRedirectToCardsList")
    }

    override val showBookButtonInRateCards: Boolean get() {
        return huaweiRemoteConfig.getValueAsBoolean("showBookButtonInRateCards")
    }

    override val appRateRequestPeriod: Int get() {
        return huaweiRemoteConfig.getValueAsLong("appRateRequestPeriod").toInt()
    }

    /**
     * Tries three sources in order: the cached branding settings, then the remote nextAppUrl key,
     * then a fixed address. With no cached branding and an empty remote value, the fixed address
     * is returned, so the !! below never sees null.
     */
    override val nextAppUrl: String get() {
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
     * Uses the remote mapboxKey when it is non-empty, otherwise the bundled string resource.
     */
    override fun getMapBoxKey(): String {
        var token = huaweiRemoteConfig.getValueAsString("mapboxKey")
        if (TextUtils.isEmpty(token)) {
            token = _Context?.getString(R.string.mapboxToken)
        }
        return token!!
    }

    /**
     * Reading baseUrl here goes through the same priority chain as any caller, so the logged URL
     * may come from constants or dev config rather than remote config.
     */
    private fun logLastFetchStatus() {
        Log.d("fleetapp", ConfigRepositoryHuaweiImpl::class.java.simpleName + " last remote config fetch status: Undefined")
        Log.d(
                "fleetapp",
                ConfigRepositoryHuaweiImpl::class.java.simpleName + " baseUrl: " + baseUrl
                        + "/n latest app version: " + latestAppVersion
                        + "/n show refresh button: " + showRefreshButton
                        + "/n show taxi distance: " + showTaxiDistance
        )
    }

    companion object {
        /**
         * Interval passed to fetch in updateCache.
         */
        private const val CACHE_EXPIRATION = 10L
    }
}
