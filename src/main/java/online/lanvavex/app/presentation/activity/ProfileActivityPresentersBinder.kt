/*
 * Tells Moxy how to create and attach ProfileActivity's presenter. Its single field entry asks the
 * activity's provideProfilePresenter for a presenter, and bind stores the result in
 * profilePresenter.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import online.lanvavex.app.presentation.presenter.ProfilePresenter

class ProfileActivityPresentersBinder : PresenterBinder<ProfileActivity>() {
    inner class profilePresenterBinder : PresenterField<ProfileActivity>("profilePresenter", null, ProfilePresenter::class.java) {
        override fun bind(viewT: ProfileActivity, presenter: MvpPresenter<*>?) {
            // The cast is to a non-null type, so a null presenter throws here.
            viewT.profilePresenter = presenter as ProfilePresenter
        }

        override fun providePresenter(viewT: ProfileActivity): MvpPresenter<*>? = viewT.provideProfilePresenter()

    }

    override fun getPresenterFields(): MutableList<PresenterField<ProfileActivity>> {
        val list = ArrayList<PresenterField<ProfileActivity>>(1)
        list.add(profilePresenterBinder())
        return list
    }
}
