/*
 * Exposes a getter for the OrderDetailsPresenter, with the interface marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;

@ActivityScope
public interface OrderDetailsComponent {
    OrderDetailsPresenter getOrderDetailsPresenter();
}
