/*
 * Declares access to branding info: an asynchronous request reported through
 * LoadBrandingInfoCallback, a cached copy, cache clearing, an observable of the cached value
 * wrapped so it can hold null, and a multiplier toggle by id.
 */
package online.lanvavex.app.data.repository

import io.reactivex.Observable
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK
import online.lanvavex.app.utils.NullableWrapper

interface BrandingDataRepository {

  fun requestBrandingInfo(callback: LoadBrandingInfoCallback)

  fun getCachedBrandingInfo(): BrandingInfo?

  fun clearCache()

  fun setMultiplier(id: String, enabled: Boolean, callback: PersonalDataPresenterLK.MultiplierCallback)

  fun getObservable(): Observable<NullableWrapper<BrandingInfo>>

  interface LoadBrandingInfoCallback {
    fun onResult(brandingInfo: BrandingInfo)

    fun onDataNotAvailable()

  }
}
