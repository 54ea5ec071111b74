/*
 * Constructs a new CarReportPresenter on each call; the method carries the ActivityScope marker.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;

class CarReportModule {

    @ActivityScope
    CarReportPresenter provideCarProblemsPresenter() {
        return new CarReportPresenter();
    }
}
