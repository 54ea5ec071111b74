/*
 * Fetches branding info from RestApi and keeps the last successful result in a PaperCache under
 * the key "brandingInfo". On success the cache is written before the callback runs, so a caller
 * reading getCachedBrandingInfo inside onResult already sees the new value. A failed request
 * leaves the cached value as it was. The observable is the cache's own observable, so it shares
 * its content with the cached value.
 */
package online.lanvavex.app.data.repository

import io.reactivex.Observable
import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.data.AnalyticAggregator
import online.lanvavex.app.data.local.PaperCache
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK
import online.lanvavex.app.utils.KotlinUtils
import online.lanvavex.app.utils.NullableWrapper

class BrandingDataRepositoryImpl(
  private val backendService: RestApi,
  private val analyticAggregator: AnalyticAggregator
) : BrandingDataRepository {

  private val cache = PaperCache(KEY_BRANDING_INFO, BrandingInfo::class.java)

  private val observable: Observable<NullableWrapper<BrandingInfo>> = cache.observable

  init {
    KotlinUtils.log("BrandingDataRepositoryImpl.constructor (${this.hashCode()})")
  }

  companion object {
    private const val KEY_BRANDING_INFO = "brandingInfo"
  }

  override fun requestBrandingInfo(loadBrandingInfoCallback: BrandingDataRepository.LoadBrandingInfoCallback) {

    KotlinUtils.log("BrandingDataRepositoryImpl.requestBrandingInfo (${this.hashCode()})")

    backendService.getBrandingSettings(object : RestApi.ResponseCallback<BrandingInfo> {
      override fun onSuccess(brandingInfo: BrandingInfo) {
        KotlinUtils.log("BrandingDataRepositoryImpl.getCachedBrandingInfo.onSuccess (${this.hashCode()})")
        // Records in analytics whether the most recent fetch succeeded; a later call overwrites
        // the flag.
        analyticAggregator.setCustomData("is_branding_info_fetched", true)
        cache.value = brandingInfo
        loadBrandingInfoCallback.onResult(brandingInfo)
      }

      override fun onDataNotAvailable(errorCode: Int, message: String?) {
        // Logs whether an older cached value is still available after the failure.
        KotlinUtils.log("BrandingDataRepositoryImpl.getCachedBrandingInfo.onSuccess (${this.hashCode()}) ${cache.value != null}")
        analyticAggregator.setCustomData("is_branding_info_fetched", false)
        loadBrandingInfoCallback.onDataNotAvailable()
      }
    })

  }

  /**
   * Returns null before the first successful request and after clearCache.
   */
  override fun getCachedBrandingInfo() = cache.value

  override fun clearCache() {
    KotlinUtils.log("BrandingDataRepositoryImpl.clearCache (${this.hashCode()})")
    cache.value = null
  }

  /**
   * Forwards the toggle to the backend. The returned UserData, errorCode and message are
   * discarded, and the callback receives an empty string in both outcomes.
   */
  override fun setMultiplier(id: String, enabled: Boolean, callback: PersonalDataPresenterLK.MultiplierCallback) {
    backendService.setMultiplier(id, enabled, object : RestApi.ResponseCallback<UserData> {
      override fun onSuccess(responseData: UserData) {
        callback.onSuccess("")
      }
      override fun onDataNotAvailable(errorCode: Int, message: String?) {
        callback.onFail("")
      }
    })
  }

  override fun getObservable() = observable
}
