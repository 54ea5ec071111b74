/*
 * Connects the activity's bankCardsPresenter field to Moxy. The library asks getPresenterFields
 * which fields to fill and gets the presenter from providePresenter, which delegates to the
 * activity's @ProvidePresenter method. It then stores the presenter with bind.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import online.lanvavex.app.presentation.presenter.BankCardsPresenter

class `BankCardsActivity$$PresentersBinder` : PresenterBinder<BankCardsActivity>() {

    override fun getPresenterFields(): List<PresenterField<BankCardsActivity>> {
        val presenters = ArrayList<PresenterField<BankCardsActivity>>(1)
        presenters.add(bankCardsPresenterBinder())
        return presenters
    }

    inner class bankCardsPresenterBinder : PresenterField<BankCardsActivity>(
            "bankCardsPresenter",
            null, BankCardsPresenter::class.java
    ) {
        /**
         * The cast assumes Moxy passes the presenter created for this field.
         */
        override fun bind(target: BankCardsActivity, presenter: MvpPresenter<*>) {
            target.bankCardsPresenter = presenter as BankCardsPresenter
        }

        override fun providePresenter(activity: BankCardsActivity): MvpPresenter<*> {
            return activity.provideBankCardsPresenter()
        }
    }

}
