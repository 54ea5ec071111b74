/*
 * Records and forwards calls on the trips-list screen for the MVP library's view state. Each
 * method wraps its arguments in a command and lets that command's strategy decide whether to keep
 * it in the shared mViewCommands queue. It then calls the same method on every view in mViews.
 * When a view attaches later, the library replays the kept commands. Here setupOrdersList is the
 * only call kept, replacing any earlier copy, while every other call reaches only the views
 * attached at that moment.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import java.util.ArrayList;

import online.lanvavex.app.DataModels.OrderShortInfo;

public class MyTripsView$$State extends MvpViewState<MyTripsView> implements MyTripsView {

    /**
     * beforeApply runs before the no-view check, so the list is stored even while no view is
     * attached. Under AddToEndSingleStrategy a second call replaces the first: after
     * setupOrdersList(A) and setupOrdersList(B) with no view attached, a view that then attaches
     * receives only B.
     */
    @Override
    public void setupOrdersList(ArrayList<OrderShortInfo> ordersShortInfos) {
        SetupOrdersListCommand setupOrdersListCommand = new SetupOrdersListCommand(ordersShortInfos);
        mViewCommands.beforeApply(setupOrdersListCommand);

        // With no view attached, both the loop and afterApply are skipped, and only what
        // beforeApply stored survives.
        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.setupOrdersList(ordersShortInfos);
        }

        mViewCommands.afterApply(setupOrdersListCommand);
    }

    /**
     * Under SkipStrategy, beforeApply stores nothing, so a showLoading made while no view is
     * attached is lost and is not replayed on attach.
     */
    @Override
    public void showLoading() {
        ShowLoadingCommand showLoadingCommand = new ShowLoadingCommand();
        mViewCommands.beforeApply(showLoadingCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.showLoading();
        }

        mViewCommands.afterApply(showLoadingCommand);
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand hideLoadingCommand = new HideLoadingCommand();
        mViewCommands.beforeApply(hideLoadingCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.hideLoading();
        }

        mViewCommands.afterApply(hideLoadingCommand);
    }

    /**
     * updateOrdersList is not stored either. A view that attaches later sees only the list
     * replayed by SetupOrdersListCommand, which holds the same ArrayList object and so reflects
     * changes made to it since.
     */
    @Override
    public void updateOrdersList(int from, int to) {
        UpdateOrdersListCommand updateOrdersListCommand = new UpdateOrdersListCommand(from, to);
        mViewCommands.beforeApply(updateOrdersListCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.updateOrdersList(from, to);
        }

        mViewCommands.afterApply(updateOrdersListCommand);
    }

    @Override
    public void stopLoadingOrdersHistory() {
        StopLoadingOrdersHistoryCommand stopLoadingOrdersHistoryCommand = new StopLoadingOrdersHistoryCommand();
        mViewCommands.beforeApply(stopLoadingOrdersHistoryCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.stopLoadingOrdersHistory();
        }

        mViewCommands.afterApply(stopLoadingOrdersHistoryCommand);
    }

    @Override
    public void showOrderDetails(OrderShortInfo orderShortInfo) {
        ShowOrderDetailsCommand showOrderDetailsCommand = new ShowOrderDetailsCommand(orderShortInfo);
        mViewCommands.beforeApply(showOrderDetailsCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.showOrderDetails(orderShortInfo);
        }

        mViewCommands.afterApply(showOrderDetailsCommand);
    }

    @Override
    public void showNoTripsMessage() {
        ShowNoTripsMessageCommand showNoTripsMessageCommand = new ShowNoTripsMessageCommand();
        mViewCommands.beforeApply(showNoTripsMessageCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.showNoTripsMessage();
        }

        mViewCommands.afterApply(showNoTripsMessageCommand);
    }

    @Override
    public void showTotalRun(double totalSumm) {
        ShowTotalRunCommand showTotalRunCommand = new ShowTotalRunCommand(totalSumm);
        mViewCommands.beforeApply(showTotalRunCommand);

        if (hasNotView()) return;

        for (MyTripsView view : mViews) {
            view.showTotalRun(totalSumm);
        }

        mViewCommands.afterApply(showTotalRunCommand);
    }

    public class SetupOrdersListCommand extends ViewCommand<MyTripsView> {

        /**
         * The command keeps a reference to the caller's ArrayList, not a copy, so changes made to
         * that list after the call show up when the command is replayed.
         */
        public final ArrayList<OrderShortInfo> ordersShortInfos;

        SetupOrdersListCommand(ArrayList<OrderShortInfo> ordersShortInfos) {
            // The strategy class passed here mirrors the AddToEndSingleStrategy annotation on
            // MyTripsView.setupOrdersList. Changing one without the other makes the stored
            // behaviour differ from what the interface declares.
            super("setupOrdersList", AddToEndSingleStrategy.class);
            this.ordersShortInfos = ordersShortInfos;
        }

        /**
         * The library calls apply during replay, so it must repeat exactly the call the method
         * above made.
         */
        @Override
        public void apply(MyTripsView view) {
            view.setupOrdersList(ordersShortInfos);
        }
    }

    /**
     * Commands without fields carry no data and exist only so the strategy has an object to
     * inspect; under SkipStrategy they are dropped.
     */
    public class ShowLoadingCommand extends ViewCommand<MyTripsView> {

        ShowLoadingCommand() {
            super("showLoading", SkipStrategy.class);
        }

        @Override
        public void apply(MyTripsView view) {
            view.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<MyTripsView> {

        HideLoadingCommand() {
            super("hideLoading", SkipStrategy.class);
        }

        @Override
        public void apply(MyTripsView view) {
            view.hideLoading();
        }
    }

    public class UpdateOrdersListCommand extends ViewCommand<MyTripsView> {

        public final int from;
        public final int to;

        UpdateOrdersListCommand(int from, int to) {
            super("updateOrdersList", SkipStrategy.class);
            this.from = from;
            this.to = to;
        }

        @Override
        public void apply(MyTripsView view) {
            view.updateOrdersList(from, to);
        }
    }

    public class StopLoadingOrdersHistoryCommand extends ViewCommand<MyTripsView> {

        StopLoadingOrdersHistoryCommand() {
            super("stopLoadingOrdersHistory", SkipStrategy.class);
        }

        @Override
        public void apply(MyTripsView view) {
            view.stopLoadingOrdersHistory();
        }
    }

    public class ShowOrderDetailsCommand extends ViewCommand<MyTripsView> {

        public final OrderShortInfo orderShortInfo;

        ShowOrderDetailsCommand(OrderShortInfo orderShortInfo) {
            super("showOrderDetails", SkipStrategy.class);
            this.orderShortInfo = orderShortInfo;
        }

        @Override
        public void apply(MyTripsView view) {
            view.showOrderDetails(orderShortInfo);
        }
    }

    public class ShowNoTripsMessageCommand extends ViewCommand<MyTripsView> {

        ShowNoTripsMessageCommand() {
            super("showNoTripsMessage", SkipStrategy.class);
        }

        @Override
        public void apply(MyTripsView view) {
            view.showNoTripsMessage();
        }
    }

    public class ShowTotalRunCommand extends ViewCommand<MyTripsView> {

        /**
         * totalRun holds the value passed in as totalSumm; the name differs but it is the same
         * double.
         */
        public final double totalRun;

        ShowTotalRunCommand(double totalRun) {
            super("showTotalRun", SkipStrategy.class);
            this.totalRun = totalRun;
        }

        @Override
        public void apply(MyTripsView view) {
            view.showTotalRun(totalRun);
        }
    }
}
