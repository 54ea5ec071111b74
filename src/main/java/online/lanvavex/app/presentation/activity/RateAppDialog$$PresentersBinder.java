/*
 * Connects RateAppDialog to the Moxy MVP library. It gives the library one field descriptor, which
 * gets a RateAppPresenter from the dialog's providePresenter and stores it in the
 * mRateAppPresenter field.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.RateAppPresenter;

public class RateAppDialog$$PresentersBinder extends PresenterBinder<RateAppDialog> {
    @Override
    public List<PresenterField<RateAppDialog>> getPresenterFields() {
        List<PresenterField<RateAppDialog>> list = new ArrayList<>(1);
        list.add(new RateAppDialog$$PresentersBinder.mRateAppPresenterBinder());
        return list;
    }

    public class mRateAppPresenterBinder extends PresenterField<RateAppDialog> {
        public mRateAppPresenterBinder() {
            // The tag matches the dialog field written by bind. The null middle argument is passed
            // unchanged, and RateAppPresenter is the expected class.
            super(
                "mRateAppPresenter",
                null,
                RateAppPresenter.class);
        }

        @Override
        public void bind(RateAppDialog target, MvpPresenter presenter) {
            // The direct assignment requires mRateAppPresenter to stay package-visible in this
            // package.
            target.mRateAppPresenter = (RateAppPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(RateAppDialog target) {
            // Creation is left to the dialog, which reads the presenter from the session
            // component.
            return target.providePresenter();
        }
    }
}
