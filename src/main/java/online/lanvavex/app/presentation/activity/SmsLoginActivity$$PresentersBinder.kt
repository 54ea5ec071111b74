/*
 * Tells the Moxy presenter machinery how to supply and attach the single presenter of
 * SmsLoginActivity: the one field entry asks the activity to build the presenter through
 * providePresenter, and bind stores the result in the activity's smsLoginPresenter property.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import online.lanvavex.app.presentation.presenter.SmsLoginPresenter

class `SmsLoginActivity$$PresentersBinder` : PresenterBinder<SmsLoginActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<SmsLoginActivity>> {
        val presenters = ArrayList<PresenterField<SmsLoginActivity>>(1)
        presenters.add(smsLoginPresenterBinder())
        return presenters
    }

    inner class smsLoginPresenterBinder : PresenterField<SmsLoginActivity>(
            "smsLoginPresenter",
            null, SmsLoginPresenter::class.java) {


        override fun providePresenter(activity: SmsLoginActivity): MvpPresenter<*> {
            return activity.providePresenter()
        }

        override fun bind(activity: SmsLoginActivity, presenter: MvpPresenter<*>) {
            // The cast expects the SmsLoginPresenter that providePresenter returned; a presenter
            // of any other type throws ClassCastException.
            activity.smsLoginPresenter = presenter as SmsLoginPresenter
        }
    }
}
