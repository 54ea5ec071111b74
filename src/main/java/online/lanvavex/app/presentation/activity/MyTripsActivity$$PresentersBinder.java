/*
 * Connects MyTripsActivity to the Moxy MVP library. getPresenterFields gives the library one field
 * descriptor. Its providePresenter asks the activity for a MyTripsPresenter, and its bind stores
 * that presenter in the activity's package-private field.
 */
package online.lanvavex.app.presentation.activity;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.MyTripsPresenter;

public class MyTripsActivity$$PresentersBinder extends PresenterBinder<MyTripsActivity> {
    @Override
    public List<PresenterField<MyTripsActivity>> getPresenterFields() {
        // The list holds exactly one entry because the activity has a single presenter field.
        List<PresenterField<MyTripsActivity>> list = new ArrayList<>(1);
        list.add(new MyTripsActivity$$PresentersBinder.mMyTripsPresenterBinder());
        return list;
    }

    public class mMyTripsPresenterBinder extends PresenterField<MyTripsActivity> {
        public mMyTripsPresenterBinder() {
            // The tag string matches the activity field that bind assigns. The null middle
            // argument is passed to PresenterField unchanged, and MyTripsPresenter is the expected
            // class.
            super(
                "mMyTripsPresenter",
                null,
                MyTripsPresenter.class);
        }

        @Override
        public void bind(MyTripsActivity target, MvpPresenter presenter) {
            // Direct field access compiles only because this binder is in the same package as
            // MyTripsActivity and the field is not private.
            target.mMyTripsPresenter = (MyTripsPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MyTripsActivity target) {
            // Hands creation to the activity, which gets the presenter from the Injector's
            // my-trips component.
            return target.providePresenter();
        }
    }
}
