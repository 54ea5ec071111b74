/*
 * Exposes a getter for the OrderCompletePresenter, with the interface marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;

@ActivityScope
public interface OrderCompleteComponent {
    OrderCompletePresenter getOrderCompletePresenter();
}
