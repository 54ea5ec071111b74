/*
 * Activity-scoped component exposing one accessor that returns a MapPresenter.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.MapPresenter;

@ActivityScope
public interface MapComponent {

    MapPresenter getMapPresenter();
}
