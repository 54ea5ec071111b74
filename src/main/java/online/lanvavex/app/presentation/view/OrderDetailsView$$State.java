/*
 * Records and forwards calls for the order-details screen. Each method wraps its arguments in a
 * command, lets the command's strategy update the shared mViewCommands queue, calls the method on
 * each attached view, then runs afterApply. Only showOrderDetails is stored for replay. A view
 * that attaches later gets the last order details but not the loading indicator, route map or map
 * error.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import online.lanvavex.app.DataModels.OrderDetails;

public class OrderDetailsView$$State extends MvpViewState<OrderDetailsView> implements OrderDetailsView {

    /**
     * beforeApply comes first so the details survive while no view is attached. A later call
     * replaces the stored one, so after two calls a new view receives only the second.
     */
    @Override
    public void showOrderDetails(OrderDetails orderDetailsInfo) {
        ShowOrderDetailsCommand showOrderDetailsCommand = new ShowOrderDetailsCommand(orderDetailsInfo);
        mViewCommands.beforeApply(showOrderDetailsCommand);

        if (hasNotView()) return;

        for (OrderDetailsView view : mViews) {
            view.showOrderDetails(orderDetailsInfo);
        }

        mViewCommands.afterApply(showOrderDetailsCommand);
    }

    /**
     * showLoading and hideLoading both use SkipStrategy, so a view that attaches between the two
     * calls receives neither.
     */
    @Override
    public void showLoading() {
        ShowLoadingCommand showLoadingCommand = new ShowLoadingCommand();
        mViewCommands.beforeApply(showLoadingCommand);

        if (hasNotView()) return;

        for (OrderDetailsView view : mViews) {
            view.showLoading();
        }

        mViewCommands.afterApply(showLoadingCommand);
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand hideLoadingCommand = new HideLoadingCommand();
        mViewCommands.beforeApply(hideLoadingCommand);

        if (hasNotView()) return;

        for (OrderDetailsView view : mViews) {
            view.hideLoading();
        }

        mViewCommands.afterApply(hideLoadingCommand);
    }

    /**
     * The map image is not stored, so a view recreated after this call gets the details again but
     * not the map.
     */
    @Override
    public void showRouteMap(byte[] imageBytes) {
        ShowRouteMapCommand showRouteMapCommand = new ShowRouteMapCommand(imageBytes);
        mViewCommands.beforeApply(showRouteMapCommand);

        if (hasNotView()) return;

        for (OrderDetailsView view : mViews) {
            view.showRouteMap(imageBytes);
        }

        mViewCommands.afterApply(showRouteMapCommand);
    }

    @Override
    public void showMapError() {
        ShowMapErrorCommand showMapErrorCommand = new ShowMapErrorCommand();
        mViewCommands.beforeApply(showMapErrorCommand);

        if (hasNotView()) return;

        for (OrderDetailsView view : mViews) {
            view.showMapError();
        }

        mViewCommands.afterApply(showMapErrorCommand);
    }

    public class ShowOrderDetailsCommand extends ViewCommand<OrderDetailsView> {

        public final OrderDetails orderDetailsInfo;

        ShowOrderDetailsCommand(OrderDetails orderDetailsInfo) {
            // AddToEndSingleStrategy here mirrors the annotation on
            // OrderDetailsView.showOrderDetails; the string is the command's tag.
            super("showOrderDetails", AddToEndSingleStrategy.class);
            this.orderDetailsInfo = orderDetailsInfo;
        }

        @Override
        public void apply(OrderDetailsView view) {
            view.showOrderDetails(orderDetailsInfo);
        }
    }

    public class ShowLoadingCommand extends ViewCommand<OrderDetailsView> {

        ShowLoadingCommand() {
            super("showLoading", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView view) {
            view.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<OrderDetailsView> {

        HideLoadingCommand() {
            super("hideLoading", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView view) {
            view.hideLoading();
        }
    }

    public class ShowRouteMapCommand extends ViewCommand<OrderDetailsView> {

        /**
         * The command holds the same byte array the caller passed, because Java assignment does
         * not copy arrays.
         */
        public final byte[] imageBytes;

        ShowRouteMapCommand(byte[] imageBytes) {
            super("showRouteMap", SkipStrategy.class);
            this.imageBytes = imageBytes;
        }

        @Override
        public void apply(OrderDetailsView view) {
            view.showRouteMap(imageBytes);
        }
    }

    /**
     * Like ShowRouteMapCommand this uses SkipStrategy, so an error reported while no view is
     * attached is not replayed.
     */
    public class ShowMapErrorCommand extends ViewCommand<OrderDetailsView> {

        ShowMapErrorCommand() {
            super("showMapError", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView view) {
            view.showMapError();
        }
    }
}
