/*
 * Tells Moxy how to fill RegistrationActivity's registrationPresenter. getPresenterFields builds a
 * fresh one-entry list on every call. providePresenter delegates to the activity's own
 * providePresenter, and bind writes the result back into the field.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import online.lanvavex.app.presentation.presenter.RegistrationPresenter

class RegistrationActivityPresentersBinder : PresenterBinder<RegistrationActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<RegistrationActivity>> {
        val list = ArrayList<PresenterField<RegistrationActivity>>(1)
        list.add(registrationPresenterBinder())
        return list
    }

    inner class registrationPresenterBinder : PresenterField<RegistrationActivity>("registrationPresenter", null, RegistrationPresenter::class.java) {
        override fun bind(viewT: RegistrationActivity, presenter: MvpPresenter<*>?) {
            // The !! makes a null presenter fail with a NullPointerException before the cast is
            // tried.
            viewT.registrationPresenter = presenter!! as RegistrationPresenter

        }

        override fun providePresenter(viewT: RegistrationActivity): MvpPresenter<*>? {
            return viewT.providePresenter()
        }

    }
}
