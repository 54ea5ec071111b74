/*
 * Declares the trips-list screen's calls and, through annotations, which of them the view state
 * keeps for replay.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.OrderShortInfo;

/**
 * The type-level SkipStrategy applies to each method without its own annotation, so only
 * setupOrdersList is replayed.
 */
@StateStrategyType(SkipStrategy.class)
public interface MyTripsView extends MvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setupOrdersList(ArrayList<OrderShortInfo> ordersShortInfos);

    void showLoading();
    void hideLoading();

    void updateOrdersList(int from, int to);
    void stopLoadingOrdersHistory();
    void showOrderDetails(OrderShortInfo orderShortInfo);
    void showNoTripsMessage();
    void showTotalRun(double totalSumm);
}
