/*
 * Declares the order-details screen's calls. Methods default to SkipStrategy through the type
 * annotation, and only showOrderDetails overrides it so the view state can replay it.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import online.lanvavex.app.DataModels.OrderDetails;

@StateStrategyType(SkipStrategy.class)
public interface OrderDetailsView extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showOrderDetails(OrderDetails orderDetailsInfo);

    void showLoading();
    void hideLoading();

    void showRouteMap(byte[] bytes);
    void showMapError();
}
