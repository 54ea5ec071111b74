/*
 * Records and forwards calls for the order-complete screen. Each method builds a command, lets its
 * strategy update the shared mViewCommands queue, calls every attached view, then runs afterApply.
 * Only showOrderSummary is kept for views that attach later. The promo code, branding data, rate
 * dialog and close reach only the views attached at the time of the call.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public class OrderCompleteView$$State extends MvpViewState<OrderCompleteView> implements OrderCompleteView {

    /**
     * Under SkipStrategy nothing is stored, so a promo code sent while no view is attached is not
     * shown when one attaches.
     */
    @Override
    public void showPromoCode(String promoCode) {
        ShowPromoCodeCommand showPromoCodeCommand = new ShowPromoCodeCommand(promoCode);
        mViewCommands.beforeApply(showPromoCodeCommand);

        if (hasNotView()) return;

        for (OrderCompleteView view : mViews) {
            view.showPromoCode(promoCode);
        }

        mViewCommands.afterApply(showPromoCodeCommand);
    }

    /**
     * AddToEndSingleStrategy keeps a single ShowOrderSummaryCommand, so calling this twice while
     * detached replays it to the next view once, not twice.
     */
    @Override
    public void showOrderSummary() {
        ShowOrderSummaryCommand showOrderSummaryCommand = new ShowOrderSummaryCommand();
        mViewCommands.beforeApply(showOrderSummaryCommand);

        if (hasNotView()) return;

        for (OrderCompleteView view : mViews) {
            view.showOrderSummary();
        }

        mViewCommands.afterApply(showOrderSummaryCommand);
    }

    /**
     * Branding data also uses SkipStrategy, so a view recreated after this call does not get it
     * back from the view state and needs another call.
     */
    @Override
    public void setupBrandingData(BrandingInfo brandingInfo) {
        SetupBrandingDataCommand setupBrandingDataCommand = new SetupBrandingDataCommand(brandingInfo);
        mViewCommands.beforeApply(setupBrandingDataCommand);

        if (hasNotView()) return;

        for (OrderCompleteView view : mViews) {
            view.setupBrandingData(brandingInfo);
        }

        mViewCommands.afterApply(setupBrandingDataCommand);
    }

    @Override
    public void showRateAppDialog() {
        ShowRateAppDialogCommand showRateAppDialogCommand = new ShowRateAppDialogCommand();
        mViewCommands.beforeApply(showRateAppDialogCommand);

        if (hasNotView()) return;

        for (OrderCompleteView view : mViews) {
            view.showRateAppDialog();
        }

        mViewCommands.afterApply(showRateAppDialogCommand);
    }

    /**
     * Like the other SkipStrategy calls, close runs only on the views in mViews right now; if none
     * is attached, the return below drops it.
     */
    @Override
    public void close() {
        CloseCommand closeCommand = new CloseCommand();
        mViewCommands.beforeApply(closeCommand);

        if (hasNotView()) return;

        for (OrderCompleteView view : mViews) {
            view.close();
        }

        mViewCommands.afterApply(closeCommand);
    }

    /**
     * promoCode is held as given, and null is passed through unchanged to the view.
     */
    public class ShowPromoCodeCommand extends ViewCommand<OrderCompleteView> {

        public final String promoCode;

        ShowPromoCodeCommand(String promoCode) {
            super("showPromoCode", SkipStrategy.class);
            this.promoCode = promoCode;
        }

        @Override
        public void apply(OrderCompleteView view) {
            view.showPromoCode(promoCode);
        }
    }

    /**
     * This is the only command here whose strategy stores it, matching the AddToEndSingleStrategy
     * annotation on OrderCompleteView.showOrderSummary.
     */
    public class ShowOrderSummaryCommand extends ViewCommand<OrderCompleteView> {

        ShowOrderSummaryCommand() {
            super("showOrderSummary", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrderCompleteView view) {
            view.showOrderSummary();
        }
    }

    public class SetupBrandingDataCommand extends ViewCommand<OrderCompleteView> {

        public final BrandingInfo brandingInfo;

        SetupBrandingDataCommand(BrandingInfo brandingInfo) {
            super("setupBrandingData", SkipStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(OrderCompleteView view) {
            view.setupBrandingData(brandingInfo);
        }
    }

    public class ShowRateAppDialogCommand extends ViewCommand<OrderCompleteView> {

        ShowRateAppDialogCommand() {
            super("showRateAppDialog", SkipStrategy.class);
        }

        @Override
        public void apply(OrderCompleteView view) {
            view.showRateAppDialog();
        }
    }

    /**
     * CloseCommand is built with SkipStrategy, so it is never kept in the queue for replay.
     */
    public class CloseCommand extends ViewCommand<OrderCompleteView> {

        CloseCommand() {
            super("close", SkipStrategy.class);
        }

        @Override
        public void apply(OrderCompleteView view) {
            view.close();
        }
    }
}
