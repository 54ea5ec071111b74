/*
 * Builds a new MyTripsPresenter from the given OrdersRepository and BrandingDataRepository each
 * time provideRegistrationPresenter is called; the factory in this package calls it on every
 * get().
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.presentation.presenter.MyTripsPresenter;

class MyTripsModule {
    @ActivityScope
    MyTripsPresenter provideRegistrationPresenter(OrdersRepository ordersRepository, BrandingDataRepository brandingDataRepository) {
        return new MyTripsPresenter(ordersRepository, brandingDataRepository);
    }
}
