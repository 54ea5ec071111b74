/*
 * Tells the Moxy presenter machinery how to fill the single presenter field of RefuelingActivity.
 * getPresenterFields returns one field descriptor under the tag "mRefuelingPresenter". Its
 * providePresenter asks the activity for a presenter through provideRefuelingPresenter, and its
 * bind writes the resulting presenter into mRefuelingPresenter.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.RefuelingPresenter;

public class RefuelingActivity$$PresentersBinder extends PresenterBinder<RefuelingActivity> {
    @Override
    public List<PresenterField<RefuelingActivity>> getPresenterFields() {
        List<PresenterField<RefuelingActivity>> presenters = new ArrayList<>(1);
        // The list is sized for one entry, because the activity has exactly one presenter field.
        presenters.add(new mRefuelingPresenterBinder());
        return presenters;
    }

    public class mRefuelingPresenterBinder extends PresenterField<RefuelingActivity> {
        public mRefuelingPresenterBinder() {
            super("mRefuelingPresenter", null, RefuelingPresenter.class);
        }

        @Override
        public void bind(RefuelingActivity target, MvpPresenter presenter) {
            // The cast holds because providePresenter below hands back the activity's
            // RefuelingPresenter, and the field is package-private, so this same-package class can
            // assign it.
            target.mRefuelingPresenter = (RefuelingPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(RefuelingActivity target) {
            return target.provideRefuelingPresenter();
        }
    }
}
