/*
 * Buffers and replays the registration screen's view calls so that a presenter can call the screen
 * whether or not one is attached. Each interface method wraps its arguments in a command object,
 * records it in the inherited command queue, forwards the call to every attached view, and then
 * lets the queue apply the command's strategy. Commands tied to AddToEndSingleStrategy stay queued
 * and are replayed to a view that attaches later. Commands tied to OneExecutionStateStrategy reach
 * a view only once and are then dropped. Every method follows the same fixed order: queue, check
 * for views, dispatch, finish.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class RegistrationView$$State extends MvpViewState<online.lanvavex.app.presentation.view.RegistrationView> implements online.lanvavex.app.presentation.view.RegistrationView
{
    /**
     * The model command uses AddToEndSingleStrategy, so each new call replaces any earlier fill
     * command in the queue. A view that attaches later is therefore filled only with the latest
     * model.
     */
    @Override
    public void fillFromModel(online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel registrationModel) {
        FillFromModelCommand command = new FillFromModelCommand(registrationModel);
        // The command must be queued before the view check. If this line came after the early
        // return, a call made while no view is attached would be lost instead of waiting for the
        // next attach.
        mViewCommands.beforeApply(command);
        // Returning here skips afterApply, so a one-shot command stays in the queue. It runs once
        // when a view attaches and is removed then.
        if (hasNotView()) return;
        // The loop covers every attached view, so each one receives the same call with the same
        // argument.
        for (RegistrationView view : mViews) {
            view.fillFromModel(registrationModel);
        }
        // For one-shot strategies this removes the command that was just delivered, so it is not
        // replayed. For AddToEndSingleStrategy the command stays queued for later attaches.
        mViewCommands.afterApply(command);
    }

    @Override
    public void showInputErrors(java.util.ArrayList<online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError> inputErrors) {
        // Input errors are one-shot. A view that attaches after delivery does not see the error
        // list again, while a view that attaches before delivery receives it exactly once.
        ShowInputErrorsCommand command = new ShowInputErrorsCommand(inputErrors);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showInputErrors(inputErrors);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showSignUpError(int errorCode, java.lang.String message) {
        // The error code and message travel together in one command, so a replay after attach
        // shows the pair exactly as they were passed.
        ShowSignUpErrorCommand command = new ShowSignUpErrorCommand(errorCode, message);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showSignUpError(errorCode, message);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        // showLoading and hideLoading are separate one-shot commands rather than a replaced state.
        // For example, showLoading and then hideLoading, both called while detached, are both
        // queued and replayed in that order on attach.
        ShowLoadingCommand command = new ShowLoadingCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showLoading();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void hideLoading() {
        HideLoadingCommand command = new HideLoadingCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.hideLoading();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showAttachCardProgress() {
        // The attach-card progress is one-shot and has no matching hide call in this interface.
        ShowAttachCardProgressCommand command = new ShowAttachCardProgressCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showAttachCardProgress();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showBrandingSpecificData(online.lanvavex.app.DataModels.brandinginfo.BrandingInfo brandingInfo) {
        // Branding is kept with AddToEndSingleStrategy, so only the most recent BrandingInfo is
        // replayed to a newly attached view.
        ShowBrandingSpecificDataCommand command = new ShowBrandingSpecificDataCommand(brandingInfo);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showBrandingSpecificData(brandingInfo);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showCaptcha(byte[] imageCaptchaStream) {
        // showCaptcha and hideCaptcha are different command classes, so each replaces only its own
        // kind and both can sit in the queue. For example, show(a), hide, show(b) leaves the queue
        // as [hide, show(b)], so a replay ends with the captcha shown.
        ShowCaptchaCommand command = new ShowCaptchaCommand(imageCaptchaStream);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showCaptcha(imageCaptchaStream);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void hideCaptcha() {
        // After a further hideCaptcha the queue becomes [show(b), hide], so a replay ends with the
        // captcha hidden. Queue order, not call count, decides the final state.
        HideCaptchaCommand command = new HideCaptchaCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.hideCaptcha();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showMap() {
        // Opening the map is one-shot, so a view that attaches again later is not sent to the map
        // a second time.
        ShowMapCommand command = new ShowMapCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showMap();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showAttachCardConfirmation() {
        ShowAttachCardConfirmationCommand command = new ShowAttachCardConfirmationCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showAttachCardConfirmation();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showAttachCardDialog(java.lang.String paymentPageUri) {
        // The payment page address is stored in the command and passed unchanged to the view.
        ShowAttachCardDialogCommand command = new ShowAttachCardDialogCommand(paymentPageUri);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showAttachCardDialog(paymentPageUri);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void enableBetaFunctions(boolean betaFunctionsEnabled) {
        // The beta flag is kept with AddToEndSingleStrategy, so a view attaching later receives
        // the last value set. Earlier values are discarded.
        EnableBetaFunctionsCommand command = new EnableBetaFunctionsCommand(betaFunctionsEnabled);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.enableBetaFunctions(betaFunctionsEnabled);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void lockPhoneNumberField(boolean needLock) {
        // The phone-lock flag is one-shot, unlike the beta flag. Once delivered, it is not
        // replayed to a view that attaches afterwards.
        LockPhoneNumberFieldCommand command = new LockPhoneNumberFieldCommand(needLock);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.lockPhoneNumberField(needLock);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void showLoginScreen(online.lanvavex.app.DataModels.brandinginfo.AuthMode authenticationMode) {
        // The authentication mode rides inside the one-shot command, so a login screen requested
        // while detached opens with that mode on the next attach.
        ShowLoginScreenCommand command = new ShowLoginScreenCommand(authenticationMode);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.showLoginScreen(authenticationMode);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void logSignUp(online.lanvavex.app.DataModels.UserData userData) {
        // The sign-up log call is one-shot, so each call reaches an attached view only once and is
        // not repeated on reattach.
        LogSignUpCommand command = new LogSignUpCommand(userData);
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.logSignUp(userData);
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void logStartFirst() {
        LogStartFirstCommand command = new LogStartFirstCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.logStartFirst();
        }
        mViewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // close is one-shot. Called while detached, it stays queued and runs when a view next
        // attaches.
        CloseCommand command = new CloseCommand();
        mViewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (RegistrationView view : mViews) {
            view.close();
        }
        mViewCommands.afterApply(command);
    }

    /**
     * Each command class holds the call's arguments in final fields and replays the call through
     * apply when the queue restores state to a view.
     */
    public class FillFromModelCommand extends ViewCommand<RegistrationView> {
        public final online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel registrationModel;

        FillFromModelCommand(online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel registrationModel) {
            // The first argument is the command's tag, and the second picks the queue strategy
            // that beforeApply and afterApply act on.
            super("fillFromModel", AddToEndSingleStrategy.class);
            this.registrationModel = registrationModel;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.fillFromModel(registrationModel);
        }
    }

    public class ShowInputErrorsCommand extends ViewCommand<RegistrationView> {
        public final java.util.ArrayList<online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError> inputErrors;

        ShowInputErrorsCommand(java.util.ArrayList<online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError> inputErrors) {
            // OneExecutionStateStrategy here means the command is removed from the queue after it
            // is applied.
            super("showInputErrors", OneExecutionStateStrategy.class);
            this.inputErrors = inputErrors;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showInputErrors(inputErrors);
        }
    }

    public class ShowSignUpErrorCommand extends ViewCommand<RegistrationView> {
        public final int errorCode;
        public final java.lang.String message;

        ShowSignUpErrorCommand(int errorCode, java.lang.String message) {
            super("showSignUpError", OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
            this.message = message;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showSignUpError(errorCode, message);
        }
    }

    public class ShowLoadingCommand extends ViewCommand<RegistrationView> {
        ShowLoadingCommand() {
            super("showLoading", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showLoading();
        }
    }

    public class HideLoadingCommand extends ViewCommand<RegistrationView> {
        HideLoadingCommand() {
            super("hideLoading", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.hideLoading();
        }
    }

    public class ShowAttachCardProgressCommand extends ViewCommand<RegistrationView> {
        ShowAttachCardProgressCommand() {
            super("showAttachCardProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showAttachCardProgress();
        }
    }

    public class ShowBrandingSpecificDataCommand extends ViewCommand<RegistrationView> {
        public final online.lanvavex.app.DataModels.brandinginfo.BrandingInfo brandingInfo;

        ShowBrandingSpecificDataCommand(online.lanvavex.app.DataModels.brandinginfo.BrandingInfo brandingInfo) {
            super("showBrandingSpecificData", AddToEndSingleStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showBrandingSpecificData(brandingInfo);
        }
    }

    public class ShowCaptchaCommand extends ViewCommand<RegistrationView> {
        public final byte[] imageCaptchaStream;

        ShowCaptchaCommand(byte[] imageCaptchaStream) {
            super("showCaptcha", AddToEndSingleStrategy.class);
            this.imageCaptchaStream = imageCaptchaStream;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showCaptcha(imageCaptchaStream);
        }
    }

    public class HideCaptchaCommand extends ViewCommand<RegistrationView> {
        HideCaptchaCommand() {
            super("hideCaptcha", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.hideCaptcha();
        }
    }

    public class ShowMapCommand extends ViewCommand<RegistrationView> {
        ShowMapCommand() {
            super("showMap", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showMap();
        }
    }

    public class ShowAttachCardConfirmationCommand extends ViewCommand<RegistrationView> {
        ShowAttachCardConfirmationCommand() {
            super("showAttachCardConfirmation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showAttachCardConfirmation();
        }
    }

    public class ShowAttachCardDialogCommand extends ViewCommand<RegistrationView> {
        public final java.lang.String paymentPageUri;

        ShowAttachCardDialogCommand(java.lang.String paymentPageUri) {
            super("showAttachCardDialog", OneExecutionStateStrategy.class);
            this.paymentPageUri = paymentPageUri;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showAttachCardDialog(paymentPageUri);
        }
    }

    public class EnableBetaFunctionsCommand extends ViewCommand<RegistrationView> {
        public final boolean betaFunctionsEnabled;

        EnableBetaFunctionsCommand(boolean betaFunctionsEnabled) {
            super("enableBetaFunctions", AddToEndSingleStrategy.class);
            this.betaFunctionsEnabled = betaFunctionsEnabled;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.enableBetaFunctions(betaFunctionsEnabled);
        }
    }

    public class LockPhoneNumberFieldCommand extends ViewCommand<RegistrationView> {
        public final boolean needLock;

        LockPhoneNumberFieldCommand(boolean needLock) {
            super("lockPhoneNumberField", OneExecutionStateStrategy.class);
            this.needLock = needLock;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.lockPhoneNumberField(needLock);
        }
    }

    public class ShowLoginScreenCommand extends ViewCommand<RegistrationView> {
        public final online.lanvavex.app.DataModels.brandinginfo.AuthMode authenticationMode;

        ShowLoginScreenCommand(online.lanvavex.app.DataModels.brandinginfo.AuthMode authenticationMode) {
            super("showLoginScreen", OneExecutionStateStrategy.class);
            this.authenticationMode = authenticationMode;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.showLoginScreen(authenticationMode);
        }
    }

    public class LogSignUpCommand extends ViewCommand<RegistrationView> {
        /**
         * The field is named user even though the interface parameter is userData. Only the value
         * matters to apply.
         */
        public final online.lanvavex.app.DataModels.UserData user;

        LogSignUpCommand(online.lanvavex.app.DataModels.UserData user) {
            super("logSignUp", OneExecutionStateStrategy.class);
            this.user = user;
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.logSignUp(user);
        }
    }

    public class LogStartFirstCommand extends ViewCommand<RegistrationView> {
        LogStartFirstCommand() {
            super("logStartFirst", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.logStartFirst();
        }
    }

    public class CloseCommand extends ViewCommand<RegistrationView> {
        CloseCommand() {
            // The tag matches the interface method name, as in every command class here.
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RegistrationView mvpView) {
            mvpView.close();
        }
    }
}
