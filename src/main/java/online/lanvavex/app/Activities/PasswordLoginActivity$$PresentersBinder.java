/*
 * Connects PasswordLoginActivity to the Moxy MVP library: getPresenterFields returns a one-element
 * list describing the mPasswordLoginPresenter field of type PasswordLoginPresenter. The library
 * gets an instance through providePresenter, which calls the activity's providePresenter and so
 * reaches the login component of the Injector. It then passes that instance to bind, which casts
 * it and assigns the activity's public field.
 */
package online.lanvavex.app.Activities;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

public class PasswordLoginActivity$$PresentersBinder extends PresenterBinder<PasswordLoginActivity> {

    @Override
    public List<PresenterField<PasswordLoginActivity>> getPresenterFields() {
        List<PresenterField<PasswordLoginActivity>> presenterFields = new ArrayList<>(1);
        presenterFields.add(new mPasswordLoginPresenterBinder());
        return presenterFields;
    }

    public class mPasswordLoginPresenterBinder extends PresenterField<PasswordLoginActivity> {
        public mPasswordLoginPresenterBinder(){
            super("mPasswordLoginPresenter", null, PasswordLoginPresenter.class);
        }

        @Override
        public void bind(PasswordLoginActivity target, MvpPresenter presenter) {
            target.mPasswordLoginPresenter = (PasswordLoginPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PasswordLoginActivity target) {
            return target.providePresenter();
        }
    }
}
