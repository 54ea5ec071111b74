/*
 * Moxy view state for RateSelectView, which wraps each interface call in a command that is
 * recorded in mViewCommands and then passed to every attached view. When no view is attached, the
 * command stays recorded but is not run. A view that attaches later then gets it replayed through
 * the command's apply(). All five commands use AddToEndSingleStrategy, which per Moxy keeps only
 * the latest command of a kind at the end of the queue.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;

import online.lanvavex.app.DataModels.AvailableRates;

public class RateSelectView$$State extends MvpViewState<RateSelectView> implements RateSelectView {
    @Override
    public void showRates(AvailableRates availableRates) {
        RateSelectView$$State.ShowRatesCommand command = new RateSelectView$$State.ShowRatesCommand(availableRates);
        // Recording happens before the attached-view check, so a showRates issued while detached
        // is still delivered on the next attach.
        mViewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        // afterApply runs only after the command has reached the attached views, because the early
        // return above skips it.
        for (RateSelectView view : mViews) {
            view.showRates(availableRates);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void onRatesLoadingError() {
        RateSelectView$$State.OnRatesLoadingErrorCommand command = new RateSelectView$$State.OnRatesLoadingErrorCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateSelectView view : mViews) {
            view.onRatesLoadingError();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void enableRatesSelection(boolean isEnabled) {
        RateSelectView$$State.EnableRatesSelectionCommand command = new RateSelectView$$State.EnableRatesSelectionCommand(isEnabled);
        mViewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateSelectView view : mViews) {
            view.enableRatesSelection(isEnabled);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showBuyTicketMessage(String message) {
        RateSelectView$$State.ShowBuyTicketMessageCommand command = new RateSelectView$$State.ShowBuyTicketMessageCommand(message);
        mViewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateSelectView view : mViews) {
            view.showBuyTicketMessage(message);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void buyTicket() {
        RateSelectView$$State.BuyTicketCommand command = new RateSelectView$$State.BuyTicketCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (RateSelectView view : mViews) {
            view.buyTicket();
        }
        mViewCommands.afterApply(command);
    }

    /**
     * Holds the rates object passed in, by reference, and hands it to the view again on replay.
     */
    public class ShowRatesCommand extends ViewCommand<RateSelectView> {
        public final AvailableRates availableRates;

        ShowRatesCommand(AvailableRates availableRates) {
            super("showRates", AddToEndSingleStrategy.class);
            this.availableRates = availableRates;
        }

        @Override
        public void apply(RateSelectView view) {
            view.showRates(availableRates);
        }
    }

    /**
     * This command takes no arguments, so replay just calls onRatesLoadingError on the view.
     */
    public class OnRatesLoadingErrorCommand extends ViewCommand<RateSelectView> {
        OnRatesLoadingErrorCommand() {
            super("onRatesLoadingError", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RateSelectView view) {
            view.onRatesLoadingError();
        }
    }

    public class EnableRatesSelectionCommand extends ViewCommand<RateSelectView> {
        /**
         * Carries the isEnabled argument of enableRatesSelection into replay.
         */
        public final boolean isActSigned;

        EnableRatesSelectionCommand(boolean isActSigned) {
            super("enableRatesSelection", AddToEndSingleStrategy.class);
            this.isActSigned = isActSigned;
        }

        @Override
        public void apply(RateSelectView view) {
            view.enableRatesSelection(isActSigned);
        }
    }

    /**
     * The message may be null and is stored and replayed as given.
     */
    public class ShowBuyTicketMessageCommand extends ViewCommand<RateSelectView> {
        public final String message;

        ShowBuyTicketMessageCommand(String message) {
            super("showBuyTicketMessage", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(RateSelectView view) {
            view.showBuyTicketMessage(message);
        }
    }

    /**
     * Because this command is also queued under AddToEndSingleStrategy, a view attaching later
     * receives buyTicket() again from the queue.
     */
    public class BuyTicketCommand extends ViewCommand<RateSelectView> {
        BuyTicketCommand() {
            super("buyTicket", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RateSelectView view) {
            view.buyTicket();
        }
    }
}
