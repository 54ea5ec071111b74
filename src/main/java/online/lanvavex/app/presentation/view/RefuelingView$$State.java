/*
 * Queues each RefuelingView call as a command in the view state and forwards it to every attached
 * view; views that attach later get the queued commands replayed through apply. Three strategies
 * decide what the queue keeps. The process, no-need and error calls use SingleStateStrategy, which
 * clears the whole queue before adding, so after showRefuelingError only that command remains.
 * Button and loading calls keep their latest value. Alerts, exitRefueling and isShowRefueling run
 * once and are then dropped.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;

import online.lanvavex.app.DataModels.RefuelingInfo;

public class RefuelingView$$State extends MvpViewState<RefuelingView> implements RefuelingView {

    @Override
    public void showRefuelingProcess(RefuelingInfo refuelingInfo) {
        ShowRefuelingProcessCommand showRefuelingProcessCommand
                = new ShowRefuelingProcessCommand(refuelingInfo);
        // SingleStateStrategy empties the queue here. Any earlier button state, loading flag or
        // pending undelivered alert is discarded, and a later attach replays only this call plus
        // whatever is queued after it.
        mViewCommands.beforeApply(showRefuelingProcessCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showRefuelingProcess(refuelingInfo);
        }

        mViewCommands.afterApply(showRefuelingProcessCommand);
    }

    @Override
    public void showRefuelingNoNeed(RefuelingInfo refuelingInfo) {
        ShowRefuelingNoNeedCommand showRefuelingNoNeedCommand
                = new ShowRefuelingNoNeedCommand(refuelingInfo);
        mViewCommands.beforeApply(showRefuelingNoNeedCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showRefuelingNoNeed(refuelingInfo);
        }

        mViewCommands.afterApply(showRefuelingNoNeedCommand);
    }

    @Override
    public void showRefuelingError(String message) {
        ShowRefuelingErrorCommand showRefuelingErrorCommand
                = new ShowRefuelingErrorCommand(message);
        // Clears the queue like the other two screen states: calling showRefuelingProcess then
        // showRefuelingError leaves only the error command queued.
        mViewCommands.beforeApply(showRefuelingErrorCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showRefuelingError(message);
        }

        mViewCommands.afterApply(showRefuelingErrorCommand);
    }

    @Override
    public void setupOpenCloseButton(int buttonState) {
        SetupOpenCloseButtonCommand setupOpenCloseButtonCommand
                = new SetupOpenCloseButtonCommand(buttonState);
        // AddToEndSingleStrategy removes a queued SetupOpenCloseButtonCommand before adding this
        // one, so setting OPEN then CLOSE leaves just the CLOSE command to replay.
        mViewCommands.beforeApply(setupOpenCloseButtonCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.setupOpenCloseButton(buttonState);
        }

        mViewCommands.afterApply(setupOpenCloseButtonCommand);
    }

    @Override
    public void showAlert(String message) {
        ShowAlertCommand showAlertCommand
                = new ShowAlertCommand(message);
        // OneExecutionStateStrategy appends the alert. With no view attached it waits in the queue
        // and is shown once on the next attach; afterApply then removes it.
        mViewCommands.beforeApply(showAlertCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showAlert(message);
        }

        mViewCommands.afterApply(showAlertCommand);
    }

    @Override
    public void showAlert(int messageCode, int alertType) {
        // The two-int overload gets its own command class, ShowAlert1Command, since
        // ShowAlertCommand already holds the String form. Both pass the same tag, showAlert, to
        // ViewCommand.
        ShowAlert1Command showAlert1Command
                = new ShowAlert1Command(messageCode, alertType);
        mViewCommands.beforeApply(showAlert1Command);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showAlert(messageCode, alertType);
        }

        mViewCommands.afterApply(showAlert1Command);
    }

    @Override
    public void showLoading(boolean isShow) {
        ShowLoadingCommand showLoadingCommand
                = new ShowLoadingCommand(isShow);
        // The loading flag is kept as state: a view attaching after showLoading(true) and before
        // showLoading(false) replays true.
        mViewCommands.beforeApply(showLoadingCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.showLoading(isShow);
        }

        mViewCommands.afterApply(showLoadingCommand);
    }

    @Override
    public void exitRefueling() {
        ExitRefuelingCommand exitRefuelingCommand
                = new ExitRefuelingCommand();
        mViewCommands.beforeApply(exitRefuelingCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.exitRefueling();
        }

        // Removes the command after delivery so a view that reattaches does not receive
        // exitRefueling again.
        mViewCommands.afterApply(exitRefuelingCommand);
    }

    @Override
    public void isShowRefueling(RefuelingInfo refuelingInfo) {
        IsShowRefuelingCommand isShowRefuelingCommand
                = new IsShowRefuelingCommand(refuelingInfo);
        mViewCommands.beforeApply(isShowRefuelingCommand);

        if (hasNotView()) {
            return;
        }

        for(RefuelingView view : mViews) {
            view.isShowRefueling(refuelingInfo);
        }

        mViewCommands.afterApply(isShowRefuelingCommand);
    }

    public class ShowRefuelingProcessCommand extends ViewCommand<RefuelingView> {
        public final RefuelingInfo refuelingInfo;

        ShowRefuelingProcessCommand(RefuelingInfo refuelingInfo) {
            // The strategy class passed here decides how this command reshapes the queue in
            // beforeApply and afterApply.
            super("showRefuelingProcess", SingleStateStrategy.class);
            this.refuelingInfo = refuelingInfo;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showRefuelingProcess(refuelingInfo);
        }
    }

    public class ShowRefuelingNoNeedCommand extends ViewCommand<RefuelingView> {
        public final RefuelingInfo refuelingInfo;

        ShowRefuelingNoNeedCommand(RefuelingInfo refuelingInfo) {
            super("showRefuelingNoNeed", SingleStateStrategy.class);
            this.refuelingInfo = refuelingInfo;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showRefuelingNoNeed(refuelingInfo);
        }
    }

    public class ShowRefuelingErrorCommand extends ViewCommand<RefuelingView> {
        public final String message;

        ShowRefuelingErrorCommand(String message) {
            super("showRefuelingError", SingleStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showRefuelingError(message);
        }
    }

    public class SetupOpenCloseButtonCommand extends ViewCommand<RefuelingView> {
        /**
         * Holds the buttonState argument under the name close. Its value is whichever ButtonState
         * constant was passed, OPEN (0) or CLOSE (1), not only CLOSE.
         */
        public final int close;

        SetupOpenCloseButtonCommand(int close) {
            super("setupOpenCloseButton", AddToEndSingleStrategy.class);
            this.close = close;
        }

        @Override
        public void apply(RefuelingView view) {
            view.setupOpenCloseButton(close);
        }
    }

    public class ShowAlertCommand extends ViewCommand<RefuelingView> {
        public final String message;

        ShowAlertCommand(String message) {
            super("showAlert", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showAlert(message);
        }
    }

    public class ShowAlert1Command extends ViewCommand<RefuelingView> {
        /**
         * Carries an AlertCode constant, and alertType carries an AlertType constant, matching the
         * annotated parameters of the interface method.
         */
        public final int messageCode;
        public final int alertType;

        ShowAlert1Command(int messageCode, int alertType) {
            super("showAlert", OneExecutionStateStrategy.class);
            this.messageCode = messageCode;
            this.alertType = alertType;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showAlert(messageCode, alertType);
        }
    }

    public class ShowLoadingCommand extends ViewCommand<RefuelingView> {
        public final boolean isNeedShow;

        ShowLoadingCommand(boolean isNeedShow) {
            super("showLoading", AddToEndSingleStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(RefuelingView view) {
            view.showLoading(isNeedShow);
        }
    }

    public class ExitRefuelingCommand extends ViewCommand<RefuelingView> {
        ExitRefuelingCommand() {
            super("exitRefueling", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RefuelingView view) {
            view.exitRefueling();
        }
    }

    public class IsShowRefuelingCommand extends ViewCommand<RefuelingView> {
        public final RefuelingInfo refuelingInfo;

        IsShowRefuelingCommand(RefuelingInfo refuelingInfo) {
            // Unlike the three SingleStateStrategy screen calls, this uses
            // OneExecutionStateStrategy. The refuelingInfo is delivered once, without clearing the
            // queue or staying in it.
            super("isShowRefueling", OneExecutionStateStrategy.class);
            this.refuelingInfo = refuelingInfo;
        }

        @Override
        public void apply(RefuelingView view) {
            view.isShowRefueling(refuelingInfo);
        }
    }
}
