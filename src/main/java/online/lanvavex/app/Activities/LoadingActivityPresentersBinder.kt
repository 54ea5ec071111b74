/*
 * Connects the MVP framework to LoadingActivity's presenter field: getPresenterFields reports the
 * single loadingPresenter field, providePresenter creates the instance through the activity, and
 * bind writes it into the activity.
 */
package online.lanvavex.app.Activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import java.util.ArrayList

import online.lanvavex.app.presentation.presenter.LoadingPresenter

class LoadingActivityPresentersBinder : PresenterBinder<LoadingActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<LoadingActivity>> {
        val presenters = ArrayList<PresenterField<LoadingActivity>>(1)
        presenters.add(loadingPresenterBinder())
        return presenters
    }

    inner class loadingPresenterBinder : PresenterField<LoadingActivity>("loadingPresenter", null, LoadingPresenter::class.java) {
        override fun bind(target: LoadingActivity, presenter: MvpPresenter<*>) {
            // The cast requires the provided presenter to be a LoadingPresenter.
            target.loadingPresenter = presenter as LoadingPresenter
        }

        override fun providePresenter(activity: LoadingActivity): MvpPresenter<*> {
            return activity.providePresenter()
        }
    }
}
