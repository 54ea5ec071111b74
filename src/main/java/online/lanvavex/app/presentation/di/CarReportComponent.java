/*
 * Component marked with ActivityScope that hands out the car report presenter.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;

@ActivityScope
public interface CarReportComponent {

    CarReportPresenter getCarReportPresenter();
}
