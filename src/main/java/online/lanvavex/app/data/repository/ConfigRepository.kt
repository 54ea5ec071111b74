/*
 * Declares the app's remote configuration values, the updateCache call that refreshes them, and in
 * the companion the key string for each value. getAndroidMap has a default body: it turns the
 * optional androidMapType string into a MapType, falling back to a resource value.
 */
package online.lanvavex.app.data.repository

import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.R

interface ConfigRepository {

  fun updateCache(callback: UpdateCacheCallback)

  val latestAppVersion: Long

  val nextAppUrl: String

  val global: String

  val technicianFuleLevelLow: Int

  val technicianFuleLevelHigh: Int

  val technicianFuleLevelMedium: Int

  val mapBoxStyle: String

  fun getMapBoxKey(): String

  val baseUrl: String

  val defectsEmail : String

  val hasFuelList : Boolean

  val showRefreshButton: Boolean

  val testAnalyticsUrl: String

  val testAnalyticsAaId: String

  val showSendLog: Boolean

  val showDebtAlert: Boolean

  val showTaxiDistance: Double

  val telegramBotContacts: String

  val qualityControlContacts: String

  val largeSide: Int

  val qualityImage: Int

  val logEmail: String

  val googlePay: Boolean

  val cpApi: Boolean

  val qrFeatureAvailable: Boolean

  val scanBankCard: Boolean

  val appRateRequestPeriod : Int

  val selectNearestCarOnAppStart: Boolean

  /**
   * Nullable, so callers must handle a missing value.
   */
  val androidCarViewVersion: Long?

  val isFiltersVisible: Boolean

  val actionBarRedirectToCardsList: Boolean

  val askForPhotosOnPark: Boolean

  val askForPhotosOnFinishFromDrive: Boolean

  val askForPhotosOnFinishFromPark: Boolean

  val isShowFinishFuel: Boolean

  val androidSignupChat: Boolean

  val isShowPenalty: Boolean

  val showBookButtonInRateCards: Boolean

  val androidMapType: String?

  interface UpdateCacheCallback {
    fun onSuccess()
    fun onDataNotAvailable()
  }

  enum class MapType {
    MAPBOX, GOOGLE, OSM
  }

  companion object {
    const val CP_API = "cpApi"
    const val ANDROID_CAR_VIEW_VERSION = "androidCarViewVersion"
    const val ACTION_BAR_REDIRECT_TO_CARDS_LIST = "actionBarRedirectToCardsList"
    const val IS_FILTERS_VISIBLE = "isFiltersVisible"
    const val ASK_FOR_PHOTOS_ON_PARK = "askForPhotosOnPark"
    const val ASK_FOR_PHOTOS_ON_FINISH_FROM_DRIVE = "askForPhotosOnFinishFromDrive"
    const val ASK_FOR_PHOTOS_ON_FINISH_FROM_PARK = "askForPhotosOnFinishFromPark"
    const val SELECT_NEAREST_CAR_ON_APP_STARTUP = "selectNearestCarOnAppStart"
    const val QR_FEATURE_AVAILABLE = "qrFeatureAvailable"
    const val SCAN_BANK_CARD = "scanBankCard"
    const val GOOGLE_PAY = "googlePay"
    const val LOG_EMAIL = "logEmail"
    const val QUALITY_IMAGE = "qualityImage"
    /**
     * The stored key is "androidPhotoSize", not the constant's name.
     */
    const val LARGE_SIDE = "androidPhotoSize"
    const val QUALITY_CONTROL_CONTACTS = "qualityControlContacts"
    const val TELEGRAM_BOT_CONTACTS = "telegramBotContact"
    /**
     * The stored key "taxiDistance" names a distance, matching the Double type of
     * showTaxiDistance.
     */
    const val SHOW_TAXI_DISTANCE = "taxiDistance"
    const val SHOW_DEBT_ALERT = "showDebtAlert"
    const val SHOW_SEND_LOG = "showSendLog"
    const val TEST_ANALYTICS_AAID = "testAnalyticsAaid"
    const val TEST_ANALYTICS_URL = "testAnalyticsUrl"
    const val SHOW_REFRESH_BUTTON = "showRefresh"
    const val HAS_FUEL_LIST = "hasFuelList"
    const val DEFECTS_EMAIL = "defectsEmail"
    const val BASE_URL = "baseUrl"
    const val MAPBOX_STYLE = "mapboxStyle"
    const val MAPBOX_KEY = "mapboxKey"
    const val TECHNICIAN_FUEL_LEVEL_LOW = "technicianFuleLevelLow"
    const val TECHNICIAN_FUEL_LEVEL_HIGH = "technicianFuleLevelHigh"
    const val TECHNICIAN_FUEL_LEVEL_MEDIUM = "technicianFuleLevelMedium"
    const val NEXT_APP_URL = "nextAppUrl"
    /**
     * The key for global is "locations".
     */
    const val GLOBAL = "locations"
    const val LATEST_ANDROID_APP_VERSION = "latestAndroidAppVersion"
    const val APP_RATE_REQUEST_PERIOD = "appRateRequestPeriod"
    const val SHOW_PENALTY = "isShowPenalty"
    const val IS_SHOW_FINISH_FUEL = "isShowFinishFuel"
    const val ANDROID_SIGNUP_CHAT = "androidSignupChat"
    const val SHOW_BOOK_BUTTON_IN_RATE_CARDS = "showBookButtonInRateCards"
    const val ANDROID_MAP_TYPE = "androidMapType"
  }

  /**
   * An empty androidMapType is treated like null and replaced by R.string.map_type. The result is
   * compared in lowercase, so "MapBox" gives MAPBOX and "GoogleMap" gives GOOGLE. Any other text,
   * including "google" or "osm", gives OSM.
   */
  fun getAndroidMap(): MapType {
    var mapType = androidMapType
    if (mapType?.isEmpty() == true) {
      mapType = null
    }
    // Needs LanvaVexApplication.instance to be set, so this fallback is reached only after the
    // application object exists.
    mapType = mapType ?: LanvaVexApplication.instance.resources.getString(R.string.map_type)

    // Kotlin's lowercase() does not depend on the device locale, so the result is the same under
    // any system language.
    return when (mapType.lowercase()) {
      "mapbox" -> {
        MapType.MAPBOX
      }
      "googlemap" -> {
        MapType.GOOGLE
      }
      else -> {
        MapType.OSM
      }
    }
  }
}
