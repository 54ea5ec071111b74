/*
 * Tells the Moxy MVP library how to fill MapActivity's presenter field: getPresenterFields returns
 * a one-element list describing the "mapPresenter" field of type MapPresenter. The library gets an
 * instance through providePresenter, which defers to the activity's provideMapPresenter. It then
 * passes that instance to bind, which casts it and stores it in target.mapPresenter.
 */
package online.lanvavex.app.Activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.MapPresenter;

public class MapActivity$$PresentersBinder extends PresenterBinder<MapActivity> {

    @Override
    public List<PresenterField<MapActivity>> getPresenterFields() {
        List<PresenterField<MapActivity>> presenterFields = new ArrayList<>(1);
        presenterFields.add(new mapPresenterBinder());
        return presenterFields;
    }

    public class mapPresenterBinder extends PresenterField<MapActivity> {
        public mapPresenterBinder(){
            super("mapPresenter", null, MapPresenter.class);
        }

        @Override
        public void bind(MapActivity target, MvpPresenter presenter) {
            target.mapPresenter = (MapPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MapActivity target) {
            return target.provideMapPresenter();
        }
    }
}
