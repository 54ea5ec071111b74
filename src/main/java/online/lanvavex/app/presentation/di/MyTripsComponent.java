/*
 * Exposes a getter for the MyTripsPresenter, with the interface marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.MyTripsPresenter;

@ActivityScope
public interface MyTripsComponent {
    MyTripsPresenter getMyTripsPresenter();
}
