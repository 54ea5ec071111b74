/*
 * Buffers and replays the voucher screen's view calls, following the same queue, check, dispatch
 * and finish order as the other generated state class. Loading is one state call with a flag, kept
 * with AddToEndSingleStrategy, so a newly attached view receives only the last flag value.
 * Results, errors, logging and login navigation are one-shot: each is delivered once, possibly
 * after a later attach, and then dropped. The voucher text is also kept, so it is refilled on
 * attach.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class VoucherView$$State extends MvpViewState<online.lanvavex.app.presentation.view.VoucherView> implements online.lanvavex.app.presentation.view.VoucherView
{
    @Override
    public void fillVoucherValue(java.lang.String voucherValue) {
        FillVoucherValueCommand command = new FillVoucherValueCommand(voucherValue);
        mViewCommands.beforeApply(command);
        // Returning before afterApply leaves one-shot commands queued until a view attaches, at
        // which point each runs once.
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.fillVoucherValue(voucherValue);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showResult(online.lanvavex.app.DataModels.VoucherActivationResult voucherActivationResult) {
        // A result is one-shot, so reattaching does not show the same activation result a second
        // time.
        ShowResultCommand command = new ShowResultCommand(voucherActivationResult);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.showResult(voucherActivationResult);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showError(java.lang.String message) {
        ShowErrorCommand command = new ShowErrorCommand(message);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.showError(message);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showInvalidVoucherInputError() {
        ShowInvalidVoucherInputErrorCommand command = new ShowInvalidVoucherInputErrorCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.showInvalidVoucherInputError();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoading(boolean isNeedShow) {
        ShowLoadingCommand command = new ShowLoadingCommand(isNeedShow);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.showLoading(isNeedShow);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void logActivite() {
        LogActiviteCommand command = new LogActiviteCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.logActivite();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoginScreen() {
        ShowLoginScreenCommand command = new ShowLoginScreenCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (VoucherView view : mViews) {
            view.showLoginScreen();
        }
        mViewCommands.afterApply(command);
    }

    public class FillVoucherValueCommand extends ViewCommand<VoucherView> {
        public final java.lang.String voucherValue;

        FillVoucherValueCommand(java.lang.String voucherValue) {
            // AddToEndSingleStrategy keeps only the latest voucher text, which is replayed to any
            // view that attaches later.
            super("fillVoucherValue", AddToEndSingleStrategy.class);
            this.voucherValue = voucherValue;
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.fillVoucherValue(voucherValue);
        }
    }

    public class ShowResultCommand extends ViewCommand<VoucherView> {
        /**
         * The field name's capitalisation differs from the interface parameter's. apply passes the
         * stored value through unchanged.
         */
        public final online.lanvavex.app.DataModels.VoucherActivationResult voucherActivationresult;

        ShowResultCommand(online.lanvavex.app.DataModels.VoucherActivationResult voucherActivationresult) {
            super("showResult", OneExecutionStateStrategy.class);
            this.voucherActivationresult = voucherActivationresult;
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.showResult(voucherActivationresult);
        }
    }

    public class ShowErrorCommand extends ViewCommand<VoucherView> {
        public final java.lang.String message;

        /**
         * The error message is one-shot and is not shown again on reattach.
         */
        ShowErrorCommand(java.lang.String message) {
            super("showError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.showError(message);
        }
    }

    public class ShowInvalidVoucherInputErrorCommand extends ViewCommand<VoucherView> {
        ShowInvalidVoucherInputErrorCommand() {
            super("showInvalidVoucherInputError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.showInvalidVoucherInputError();
        }
    }

    public class ShowLoadingCommand extends ViewCommand<VoucherView> {
        public final boolean isNeedShow;

        ShowLoadingCommand(boolean isNeedShow) {
            super("showLoading", AddToEndSingleStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.showLoading(isNeedShow);
        }
    }

    public class LogActiviteCommand extends ViewCommand<VoucherView> {
        LogActiviteCommand() {
            super("logActivite", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.logActivite();
        }
    }

    public class ShowLoginScreenCommand extends ViewCommand<VoucherView> {
        ShowLoginScreenCommand() {
            super("showLoginScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(VoucherView mvpView) {
            mvpView.showLoginScreen();
        }
    }
}
