/*
 * Connects CarReportDialogFragment to the MVP library's presenter handling. The library reads
 * getPresenterFields to learn of the one presenter field, gets an instance through
 * providePresenter, and then stores it in the fragment with bind.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;

public class CarReportDialogFragment$$PresentersBinder extends PresenterBinder<CarReportDialogFragment> {

    public class mCarReportPresenterBinder extends PresenterField<CarReportDialogFragment> {
        public mCarReportPresenterBinder() {
            // The tag is the name of the fragment's field that bind fills in.
            super("mCarReportPresenter", null, CarReportPresenter.class);
        }

        @Override
        public void bind(CarReportDialogFragment target, MvpPresenter presenter) {
            // The cast holds because providePresenter returns the fragment's CarReportPresenter,
            // and the field must stay visible from this package for the assignment to compile.
            target.mCarReportPresenter = (CarReportPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(CarReportDialogFragment target) {
            return target.provideCarReportPresenter();
        }
    }

    @Override
    public List<PresenterField<CarReportDialogFragment>> getPresenterFields() {
        ArrayList<PresenterField<CarReportDialogFragment>> presenters = new ArrayList<>(1);

        // Exactly one field is registered, so the list is sized for one.
        presenters.add(new mCarReportPresenterBinder());

        return presenters;
    }
}
