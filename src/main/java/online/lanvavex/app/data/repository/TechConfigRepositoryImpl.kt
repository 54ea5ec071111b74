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
     * The base URL is the only value not taken from configRepository, so a changed or refreshed
     * remote config never moves the endpoint; edit DevConfig to point the app elsewhere.
     */
    override fun getBaseUrl(): String {
        // The full URL goes to logcat on every call, so frequent callers fill the log.
        Log.d("lanvavex", "Return BaseUrl from TechRepositoryImpl: " + DevConfig.baseUrl)
        return DevConfig.baseUrl
    }

    /**
     * Cache refresh runs entirely in configRepository, and the callback is passed on unchanged;
     * once it completes, every getter below reads the refreshed values, except getBaseUrl.
     */
    override fun updateCache(updateCacheCallback: ConfigRepository.UpdateCacheCallback) {
        configRepository.updateCache(updateCacheCallback)
    }

    override fun isShowPenalty(): Boolean {
        return configRepository.isShowPenalty
    }

    override fun isShowFinishFuel(): Boolean {
        return configRepository.isShowFinishFuel
    }

    override fun isFiltersVisible(): Boolean {
        return configRepository.isFiltersVisible
    }

    /**
     * Nullable getters pass null straight through; callers must handle a missing value, since no
     * default is supplied here.
     */
    override fun getAndroidCarViewVersion(): Long? {
        return configRepository.androidCarViewVersion
    }

    override fun getAndroidMap(): ConfigRepository.MapType? {
        return configRepository.androidMap
    }

    override fun getAndroidMapType(): String? {
        return configRepository.androidMapType
    }

    override fun getAskForPhotosOnFinishFromDrive(): Boolean {
        return configRepository.askForPhotosOnFinishFromDrive
    }

    override fun getAskForPhotosOnFinishFromPark(): Boolean {
        return configRepository.askForPhotosOnFinishFromPark
    }

    override fun getAskForPhotosOnPark(): Boolean {
        return configRepository.askForPhotosOnPark
    }

    /**
     * Numeric values are returned as stored, with no range check or clamping in this class.
     */
    override fun getAppRateRequestPeriod(): Int {
        return configRepository.appRateRequestPeriod
    }

    override fun getCpApi(): Boolean {
        return configRepository.cpApi
    }

    override fun getDefectsEmail(): String? {
        return configRepository.defectsEmail
    }

    override fun getLogEmail(): String? {
        return configRepository.logEmail
    }

    override fun getTestAnalyticsUrl(): String? {
        return configRepository.testAnalyticsUrl
    }

    override fun getTestAnalyticsAaId(): String? {
        return configRepository.testAnalyticsAaId
    }

    override fun getGooglePay(): Boolean {
        return configRepository.googlePay
    }

    override fun getMapBoxKey(): String? {
        return configRepository.mapBoxKey
    }

    override fun getMapBoxStyle(): String? {
        return configRepository.mapBoxStyle
    }

    override fun getNextAppUrl(): String? {
        return configRepository.nextAppUrl
    }

    override fun getAndroidSignupChat(): Boolean {
        return configRepository.androidSignupChat
    }

    override fun getGlobal(): String? {
        return configRepository.global
    }

    override fun getHasFuelList(): Boolean {
        return configRepository.hasFuelList
    }

    override fun getLargeSide(): Int {
        return configRepository.largeSide
    }

    override fun getQrFeatureAvailable(): Boolean {
        return configRepository.qrFeatureAvailable
    }

    override fun getScanBankCard(): Boolean {
        return configRepository.scanBankCard
    }

    override fun getSelectNearestCarOnAppStart(): Boolean {
        return configRepository.selectNearestCarOnAppStart
    }

    override fun getShowRefreshButton(): Boolean {
        return configRepository.showRefreshButton
    }

    /**
     * This Double comes back unchanged; any unit conversion happens elsewhere.
     */
    override fun getShowTaxiDistance(): Double {
        return configRepository.showTaxiDistance
    }

    override fun getTelegramBotContacts(): String? {
        return configRepository.telegramBotContacts
    }

    /**
     * The three fuel thresholds are read independently, so nothing here guarantees that low,
     * medium and high come in order.
     */
    override fun getTechnicianFuleLevelHigh(): Int {
        return configRepository.technicianFuleLevelHigh
    }

    override fun getTechnicianFuleLevelLow(): Int {
        return configRepository.technicianFuleLevelLow
    }

    override fun getTechnicianFuleLevelMedium(): Int {
        return configRepository.technicianFuleLevelMedium
    }

    override fun getQualityImage(): Int {
        return configRepository.qualityImage
    }

    override fun getQualityControlContacts(): String? {
        return configRepository.qualityControlContacts
    }

    override fun getShowDebtAlert(): Boolean {
        return configRepository.showDebtAlert
    }

    override fun getLatestAppVersion(): Long {
        return configRepository.latestAppVersion
    }

    override fun getActionBarRedirectToCardsList(): Boolean {
        return configRepository.actionBarRedirectToCardsList
    }

    override fun getShowBookButtonInRateCards(): Boolean {
        return configRepository.showBookButtonInRateCards
    }

    override fun getShowSendLog(): Boolean {
        return configRepository.showSendLog
    }
}
