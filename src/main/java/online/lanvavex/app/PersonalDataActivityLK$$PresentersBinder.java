/*
 * Tells the MVP library how to create the personal data screen's presenter and how to attach it.
 * getPresenterFields returns a one-entry list. The library asks that entry for a presenter through
 * providePresenter, which calls the activity's own factory method. It then calls bind to store the
 * result in the activity's mPersonalDataPresenter field.
 */
package online.lanvavex.app;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK;

public class PersonalDataActivityLK$$PresentersBinder extends PresenterBinder<PersonalDataActivityLK> {

    @Override
    public List<PresenterField<PersonalDataActivityLK>> getPresenterFields() {
        // The capacity of 1 matches the single presenter field this screen declares.
        List<PresenterField<PersonalDataActivityLK>> presenters = new ArrayList<>(1);

        presenters.add(new mPersonalDataPresenterBinder());

        return presenters;
    }

    /**
     * Bind presenter to PersonalDataActivityLK.mPersonalDataPresenter
     */
    public class mPersonalDataPresenterBinder extends PresenterField<PersonalDataActivityLK> {
        public mPersonalDataPresenterBinder() {
            // The string names the target field in the activity; the null second argument passes
            // no presenter id.
            super(
                    "mPersonalDataPresenter",
                    null,
                    PersonalDataPresenterLK.class
            );
        }

        @Override
        public void bind(PersonalDataActivityLK target, MvpPresenter presenter) {
            // The cast holds because providePresenter below returns the result of
            // providePersonalDataPresenter, which is typed PersonalDataPresenterLK.
            target.mPersonalDataPresenter = (PersonalDataPresenterLK) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(PersonalDataActivityLK delegated) {
            // Delegates to the activity's factory method so creation stays in one place.
            return delegated.providePersonalDataPresenter();
        }
    }

}
