/*
 * Exposes a getter for the RegistrationPresenter, with the interface marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

@ActivityScope
public interface RegistrationComponent {
    RegistrationPresenter getRegistrationPresenter();
}
