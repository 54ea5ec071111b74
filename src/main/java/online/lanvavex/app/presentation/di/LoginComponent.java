/*
 * Activity-scoped component exposing one accessor that returns a PasswordLoginPresenter.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

@ActivityScope
public interface LoginComponent {

    public PasswordLoginPresenter getLoginPresenter();
}
