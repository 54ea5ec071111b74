/*
 * Keeps the map screen's selected car, city list, route focus and debt warning in step with a
 * MapPresenter's view state and the session and config repositories. A BehaviorRelay carries each
 * selected-car change to the view, and its subscription lives in the presenter's
 * compositeDisposable, so disposing that container stops the forwarding. The selectedCar setter
 * writes the session repository first and then emits, which keeps the stored value and the view in
 * agreement.
 */
package online.lanvavex.app.presentation.presenter

import android.annotation.SuppressLint

import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.plusAssign

import java.util.Locale

import online.lanvavex.app.DataModels.CarBookingResponseData
import online.lanvavex.app.DataModels.CarData
import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Global
import online.lanvavex.app.DataModels.Location
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.NullableWrapper

class MapPresenterKt(private val mapPresenter: MapPresenter) {
    /**
     * Seeded with an empty wrapper so the subscription made in init pushes null to the view
     * straight away.
     */
    private val selectedCarRelay: BehaviorRelay<NullableWrapper<CarData?>> =
        BehaviorRelay.createDefault(
                NullableWrapper<CarData?>(null)
        )

    init {
        mapPresenter.compositeDisposable += selectedCarRelay.subscribe {
            mapPresenter.viewState.setSelectedCar(it.value)
        }
    }

    fun getCities(configRepository: ConfigRepository, appInBetaTestMode: Boolean): Pair<Global, List<City>> {
        // A parse that yields null falls back to a default Global, so callers always get a
        // non-null config.
        val global = CarBookingResponseData.gson.fromJson(configRepository.global, Global::class.java) ?: Global()
        val result = if (global.showLocationsOnMap) {
            // Debug locations pass only in beta mode: with A (debug false) and B (debug true),
            // normal mode gives [A] and beta gives [A, B].
            global.countries.flatMap { it.locations }.filter {
                appInBetaTestMode || !it.debug
            }.map { City(it, appInBetaTestMode) }
        } else {
            // The parsed Global is still returned when locations are hidden.
            emptyList()
        }
        return global to result
    }

    fun focusRoute(location: Coordinates, nearestCar: CarData) {
        mapPresenter.viewState.focusRoute(listOf(
                location,
                Coordinates(nearestCar.getLat(), nearestCar.getLon())
        ))
    }

    /**
     * Both the session flag and the config flag must hold before the view is asked to show the
     * warning.
     */
    fun checkNegativeBalanceWarning() {
        if (!mapPresenter.sessionRepository.needToShowNegativeBalanceWarning()) return

        if (!mapPresenter.configRepository.showDebtAlert) return

        mapPresenter.viewState.showNegativeBalanceWarning()
    }

    /**
     * Reads from the session repository rather than the relay, so the getter reflects the stored
     * value even without a subscriber.
     */
    var selectedCar: CarData?
        get() = Injector.getInstance().provideSessionComponent().sessionRepository.selectedCar
        set(selectedCar) {
            Injector.getInstance().provideSessionComponent().sessionRepository.selectedCar = selectedCar
            selectedCarRelay.accept(NullableWrapper(selectedCar))
        }

    @SuppressLint("ConstantLocale")
    data class City(
        private val location: Location,
        private val beta: Boolean
    ) {
        companion object {
            /**
             * Read once on first use and then cached, so a later change of device locale is not
             * picked up.
             */
            private val lang: String by lazy { Locale.getDefault().language }
        }
        public val lat = location.getLat()
        public val lng = location.getLon()
        public val id = location.id
        /**
         * Tries the cached device language, then "en", then any value; first() throws if the name
         * map is empty.
         */
        public val name = location.name[lang]
                ?: location.name["en"]
                ?: location.name.values.first()
        public val debug = location.debug
        /**
         * getValue throws when the map exists but lacks an "android" key; a null map gives null.
         */
        public val deeplink = location.deeplink?.getValue("android")
        /**
         * Beta mode uses the debug URL instead of the normal one.
         */
        public val url = if (beta) location.debugUrl else location.url
        public val download = location.download?.getValue("android")
        public val latLng by lazy { LatLng(lat, lng) }

        public val radius = location.radius
    }
}
