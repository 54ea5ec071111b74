/*
 * Serves the same ConfigRepository interface as the instance it is given, so it can stand in
 * wherever that repository is used. It holds no state of its own. Each getter runs again on every
 * access and reads the wrapped instance at that moment, so values refreshed through updateCache
 * appear on the next read. The base URL is the only value that comes from DevConfig, and each read
 * of it is logged.
 */
package online.lanvavex.app.data.repository

import android.util.Log
import online.lanvavex.app.DevConfig

/*
Delegates everything to configRepository, except the base URL, which comes from DevConfig.
*/
class TechConfigRepositoryImpl(
    private val configRepository: ConfigRepository
) : ConfigRepository {
    /**
     * This is a computed getter, so a change to DevConfig.baseUrl takes effect on the next access.
     * Every access writes a debug line tagged "lanvavex", so frequent reads produce frequent log
     * output. The wrapped repository's baseUrl is not read here at all.
     */
    override val baseUrl: String get() {
        Log.d("lanvavex", "Return BaseUrl from TechRepositoryImpl: " + DevConfig.baseUrl)
        return DevConfig.baseUrl
    }

    /**
     * The callback is handed over unchanged, so completion or failure reaches the caller exactly
     * as the wrapped repository reports it. Every other getter here then reads the refreshed
     * values, apart from baseUrl.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        configRepository.updateCache(updateCacheCallback)
    }

    override val isShowPenalty: Boolean get() {
        return configRepository.isShowPenalty
    }

    override val isShowFinishFuel: Boolean get() {
        return configRepository.isShowFinishFuel
    }

    override val isFiltersVisible: Boolean get() {
        return configRepository.isFiltersVisible
    }

    /**
     * Nullability is kept from the interface, so a null from the wrapped repository reaches the
     * caller as null with no default applied.
     */
    override val androidCarViewVersion: Long? get() {
        return configRepository.androidCarViewVersion
    }

    /**
     * The typed map choice and the raw androidMapType string below both come from the wrapped
     * instance. This class does not check that the two agree.
     */
    override fun getAndroidMap(): ConfigRepository.MapType {
        return configRepository.getAndroidMap()
    }

    override val androidMapType: String? get() {
        return configRepository.androidMapType
    }

    override val askForPhotosOnFinishFromDrive: Boolean get() {
        return configRepository.askForPhotosOnFinishFromDrive
    }

    override val askForPhotosOnFinishFromPark: Boolean get() {
        return configRepository.askForPhotosOnFinishFromPark
    }

    override val askForPhotosOnPark: Boolean get() {
        return configRepository.askForPhotosOnPark
    }

    override val appRateRequestPeriod: Int get() {
        return configRepository.appRateRequestPeriod
    }

    override val cpApi: Boolean get() {
        return configRepository.cpApi
    }

    override val defectsEmail: String get() {
        return configRepository.defectsEmail
    }

    override val logEmail: String get() {
        return configRepository.logEmail
    }

    override val testAnalyticsUrl: String get() {
        return configRepository.testAnalyticsUrl
    }

    override val testAnalyticsAaId: String get() {
        return configRepository.testAnalyticsAaId
    }

    override val googlePay: Boolean get() {
        return configRepository.googlePay
    }

    /**
     * The key is passed through with no override, unlike baseUrl, so the key is still the wrapped
     * repository's key even when DevConfig points at another server.
     */
    override fun getMapBoxKey(): String {
        return configRepository.getMapBoxKey()
    }

    override val mapBoxStyle: String get() {
        return configRepository.mapBoxStyle
    }

    override val nextAppUrl: String get() {
        return configRepository.nextAppUrl
    }

    override val androidSignupChat: Boolean get() {
        return configRepository.androidSignupChat
    }

    override val global: String get() {
        return configRepository.global
    }

    override val hasFuelList: Boolean get() {
        return configRepository.hasFuelList
    }

    override val largeSide: Int get() {
        return configRepository.largeSide
    }

    override val qrFeatureAvailable: Boolean get() {
        return configRepository.qrFeatureAvailable
    }

    override val scanBankCard: Boolean get() {
        return configRepository.scanBankCard
    }

    override val selectNearestCarOnAppStart: Boolean get() {
        return configRepository.selectNearestCarOnAppStart
    }

    override val showRefreshButton: Boolean get() {
        return configRepository.showRefreshButton
    }

    override val showTaxiDistance: Double get() {
        return configRepository.showTaxiDistance
    }

    override val telegramBotContacts: String get() {
        return configRepository.telegramBotContacts
    }

    /**
     * The high, low and medium thresholds are read one by one. Nothing here enforces an order
     * between them.
     */
    override val technicianFuleLevelHigh: Int get() {
        return configRepository.technicianFuleLevelHigh
    }

    override val technicianFuleLevelLow: Int get() {
        return configRepository.technicianFuleLevelLow
    }

    override val technicianFuleLevelMedium: Int get() {
        return configRepository.technicianFuleLevelMedium
    }

    override val qualityImage: Int get() {
        return configRepository.qualityImage
    }

    override val qualityControlContacts: String get() {
        return configRepository.qualityControlContacts
    }

    override val showDebtAlert: Boolean get() {
        return configRepository.showDebtAlert
    }

    override val latestAppVersion: Long get() {
        return configRepository.latestAppVersion
    }

    override val actionBarRedirectToCardsList: Boolean get() {
        return configRepository.actionBarRedirectToCardsList
    }

    override val showBookButtonInRateCards: Boolean get() {
        return configRepository.showBookButtonInRateCards
    }

    /**
     * This is the last forwarded setting. A member added to ConfigRepository later must also be
     * forwarded here, or this class will no longer compile.
     */
    override val showSendLog: Boolean get() {
        return configRepository.showSendLog
    }
}
