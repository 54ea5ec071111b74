/*
 * Tells the Moxy presenter machinery how to fill the single presenter field of
 * RegionSelectionActivity. getPresenterFields returns one descriptor, tagged "mRegionPresenter",
 * whose providePresenter obtains the presenter through the activity's public providePresenter. Its
 * bind then stores that presenter in the activity's public mRegionPresenter field.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;

public class RegionSelectionActivity$$PresentersBinder extends PresenterBinder<RegionSelectionActivity> {
    @Override
    public List<PresenterField<RegionSelectionActivity>> getPresenterFields() {
        List<PresenterField<RegionSelectionActivity>> presenters = new ArrayList<>(1);
        presenters.add(new mRegionPresenterBinder());
        return presenters;
    }

    public class mRegionPresenterBinder extends PresenterField<RegionSelectionActivity> {
        public mRegionPresenterBinder() {
            super("mRegionPresenter", null, RegionSelectionPresenter.class);
        }

        @Override
        public void bind(RegionSelectionActivity target, MvpPresenter presenter) {
            // The cast holds because providePresenter below returns the activity's
            // RegionSelectionPresenter.
            target.mRegionPresenter = (RegionSelectionPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(RegionSelectionActivity target) {
            return target.providePresenter();
        }
    }
}
