/*
 * Tells Moxy how to fill LocationFragment's presenter field. getPresenterFields returns one
 * descriptor, which gets a presenter from the fragment's provideLocationPresenter and then assigns
 * it to mLocationPresenter.
 */
package online.lanvavex.app.location

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

class `LocationFragment$$PresentersBinder` : PresenterBinder<LocationFragment>() {
    override fun getPresenterFields(): List<PresenterField<LocationFragment>> {
        val fields = ArrayList<PresenterField<LocationFragment>>(1)
       fields.add(mLocationPresenterBinder())
        return fields
    }

    inner class mLocationPresenterBinder : PresenterField<LocationFragment>(
        "mLocationPresenter",
        null,
        LocationFragmentPresenter::class.java
    ) {
        override fun bind(target: LocationFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter always returns the result of
            // provideLocationPresenter, which is typed LocationFragmentPresenter.
            target.mLocationPresenter = presenter as LocationFragmentPresenter
        }

        override fun providePresenter(delegateObject: LocationFragment): MvpPresenter<*> {
            return delegateObject.provideLocationPresenter()
        }
    }

}
