/*
 * Connects the activity's orderDetailsPresenter field to the Moxy MVP library. The library reads
 * the one PresenterField from getPresenterFields. It gets the presenter from the activity's
 * provider method, then writes it back into the field with bind.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter

class `OrderDetailsActivity$$PresentersBinder` : PresenterBinder<OrderDetailsActivity>() {

    override fun getPresenterFields(): List<PresenterField<OrderDetailsActivity>> {
        val presenters = ArrayList<PresenterField<OrderDetailsActivity>>(1)

        presenters.add(orderDetailsPresenterBinder())

        return presenters
    }

    /**
     * The null argument is the presenter tag; the class argument names the presenter type the
     * library creates or reuses.
     */
    inner class orderDetailsPresenterBinder : PresenterField<OrderDetailsActivity>("orderDetailsPresenter", null, OrderDetailsPresenter::class.java) {

        override fun bind(activity: OrderDetailsActivity, presenter: MvpPresenter<*>?) {
            // The unchecked cast throws if the library passes anything other than an
            // OrderDetailsPresenter.
            activity.orderDetailsPresenter = presenter as OrderDetailsPresenter
        }

        override fun providePresenter(activity: OrderDetailsActivity): MvpPresenter<*> {
            return activity.provideOrderDetailsPresenter()
        }
    }
}
