/*
 * Rate-selection callback that forwards a chosen rate id to the view.
 */
package online.lanvavex.app.widgets.CarCard

class CarCardViewTariffHandler(private val carCardModel: CarCardModel, private val view: CarCardView) :
    (RatesAdapter.Rate) -> Unit {
    override fun invoke(rate: RatesAdapter.Rate) {
        // ratePackId is non-null, so this really skips whenever any ticket exists, as well as when
        // the current rate is tapped.
        if (rate.isCurrent || carCardModel.carTicket?.ratePackId != null) return
        // переключить тариф
        view.onTariffPressed?.invoke(rate.id)

    }
}
