/*
 * Connects the MVP library to the fragment's presenter field. getPresenterFields returns one
 * PresenterField. That field creates the presenter through the fragment's
 * provideRateSelectPresenter and assigns it to rateSelectPresenter.
 */
package online.lanvavex.app.RateSelector

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import online.lanvavex.app.presentation.presenter.RateSelectPresenter

class RateSelectDialogFragmentPresentersBinder : PresenterBinder<RateSelectDialogFragment>() {

    /**
     * The name passed here matches the fragment's rateSelectPresenter property. The null tag is
     * handed to the library unchanged.
     */
    inner class rateSelectPresenterBinder : PresenterField<RateSelectDialogFragment>("rateSelectPresenter", null, RateSelectPresenter::class.java) {
        override fun bind(target: RateSelectDialogFragment, presenter: MvpPresenter<*>) {
            // The cast fails if the library passes any presenter type other than
            // RateSelectPresenter.
            target.rateSelectPresenter = presenter as RateSelectPresenter
        }

        override fun providePresenter(delegate: RateSelectDialogFragment): RateSelectPresenter {
            return delegate.provideRateSelectPresenter()
        }


    }

    override fun getPresenterFields(): MutableList<PresenterField<RateSelectDialogFragment>> {
        val presenters = ArrayList<PresenterField<RateSelectDialogFragment>>(1)
        presenters.add(rateSelectPresenterBinder())
        return presenters
    }

}
