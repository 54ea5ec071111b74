/*
 * Relays LoginView calls from a presenter to every attached login view while keeping a command
 * queue for views that attach later. Each method builds a command holding its arguments and passes
 * it to the queue's beforeApply. It returns early if no view is attached, otherwise calls each
 * view directly and then afterApply. showProgress, showSupportPhoneNumber, showLoginValidity and
 * showPasswordValidity use AddToEndSingleStrategy, so the latest value of each is replayed to any
 * view that attaches. The rest use OneExecutionStateStrategy, so a call made while detached is
 * held, delivered once, and then dropped.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.ArrayList;

/**
 * State lives in mViewCommands and mViews from MvpViewState, and every method keeps the order
 * beforeApply, view check, loop, afterApply; moving afterApply before the check would make
 * one-shot commands vanish before any view saw them.
 */
public class LoginView$$State extends MvpViewState<LoginView> implements LoginView
{
    @Override
    public void showProgress(boolean boo)
    {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand(boo);
        // AddToEndSingleStrategy drops any earlier ShowProgressCommand, so showProgress(true) then
        // showProgress(false) while detached leaves only false to replay.
        this.mViewCommands.beforeApply(showProgressCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showProgress(boo);}

        this.mViewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void setupLoginMethod(@LoginMethod int loginMethod)
    {
        SetupLoginMethodCommand setupLoginMethodCommand = new SetupLoginMethodCommand(loginMethod);
        // OneExecutionStateStrategy queues the command here; if the check below returns early, the
        // command waits in the queue and runs once on the next attach.
        this.mViewCommands.beforeApply(setupLoginMethodCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.setupLoginMethod(loginMethod);}

        // For OneExecutionStateStrategy this removes the command again, so a view that attaches
        // later does not see setupLoginMethod repeated.
        this.mViewCommands.afterApply(setupLoginMethodCommand);
    }

    @Override
    public void showSupportPhoneNumber(String number, String phoneMask)
    {
        // number and phoneMask travel in one command, so a replay restores them as a pair, and a
        // newer call replaces both.
        ShowSupportPhoneNumberCommand showSupportPhoneNumberCommand = new ShowSupportPhoneNumberCommand(number, phoneMask);
        this.mViewCommands.beforeApply(showSupportPhoneNumberCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showSupportPhoneNumber(number, phoneMask);}

        this.mViewCommands.afterApply(showSupportPhoneNumberCommand);
    }

    @Override
    public void showTechMenu(boolean needShow)
    {
        // Unlike LoadingView$$State, showTechMenu here is one-shot: a value sent while detached is
        // delivered once, not kept as lasting state.
        ShowTechMenuCommand showTechMenuCommand = new ShowTechMenuCommand(needShow);
        this.mViewCommands.beforeApply(showTechMenuCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showTechMenu(needShow);}

        this.mViewCommands.afterApply(showTechMenuCommand);
    }

    @Override
    public void showLoginInputErrors(ArrayList<LoginInputError> loginInputErrors)
    {
        // The command keeps the caller's list object itself, so changes made to that list before a
        // queued command is replayed show up in the replayed call.
        ShowLoginInputErrorsCommand showLoginInputErrorsCommand = new ShowLoginInputErrorsCommand(loginInputErrors);
        this.mViewCommands.beforeApply(showLoginInputErrorsCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showLoginInputErrors(loginInputErrors);}

        this.mViewCommands.afterApply(showLoginInputErrorsCommand);
    }

    @Override
    public void showSignInError(String message)
    {
        // A message sent while detached is shown once on the next attach, then removed from the
        // queue.
        ShowSignInErrorCommand showSignInErrorCommand = new ShowSignInErrorCommand(message);
        this.mViewCommands.beforeApply(showSignInErrorCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showSignInError(message);}

        this.mViewCommands.afterApply(showSignInErrorCommand);
    }

    @Override
    public void showMap()
    {
        // A showMap sent while no view is attached is held and performed once on attach, so this
        // navigation is not lost.
        ShowMapCommand showMapCommand = new ShowMapCommand();
        this.mViewCommands.beforeApply(showMapCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showMap();}

        this.mViewCommands.afterApply(showMapCommand);
    }

    @Override
    public void setInputData(String login, String password)
    {
        // login and password stay in the queued command until a view receives them; afterApply
        // then removes the command.
        SetInputDataCommand setInputDataCommand = new SetInputDataCommand(login, password);
        this.mViewCommands.beforeApply(setInputDataCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.setInputData(login, password);}

        this.mViewCommands.afterApply(setInputDataCommand);
    }

    @Override
    public void showLoginValidity(boolean isValid)
    {
        // Each validity flag has its own command class, so the queue keeps the latest login flag
        // and the latest password flag side by side.
        ShowLoginValidityCommand showLoginValidityCommand = new ShowLoginValidityCommand(isValid);
        this.mViewCommands.beforeApply(showLoginValidityCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showLoginValidity(isValid);}

        this.mViewCommands.afterApply(showLoginValidityCommand);
    }

    @Override
    public void showPasswordValidity(boolean isValid)
    {
        ShowPasswordValidityCommand showPasswordValidityCommand = new ShowPasswordValidityCommand(isValid);
        this.mViewCommands.beforeApply(showPasswordValidityCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showPasswordValidity(isValid);}

        this.mViewCommands.afterApply(showPasswordValidityCommand);
    }

    @Override
    public void setBluetoothControlState(int connecting)
    {
        // The int is forwarded unchanged to each view and stored as the command's connecting
        // field.
        SetBluetoothControlStateCommand setBluetoothControlStateCommand = new SetBluetoothControlStateCommand(connecting);
        this.mViewCommands.beforeApply(setBluetoothControlStateCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.setBluetoothControlState(connecting);}

        this.mViewCommands.afterApply(setBluetoothControlStateCommand);
    }

    @Override
    public void showCarBluetoothError(int errorCode)
    {
        ShowCarBluetoothErrorCommand showCarBluetoothErrorCommand = new ShowCarBluetoothErrorCommand(errorCode);
        // Held until delivered once, so an error raised while detached still reaches the next
        // view.
        this.mViewCommands.beforeApply(showCarBluetoothErrorCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.showCarBluetoothError(errorCode);}

        this.mViewCommands.afterApply(showCarBluetoothErrorCommand);
    }

    @Override
    public void requestBluetoothPermission()
    {
        RequestBluetoothPermissionCommand requestBluetoothPermissionCommand = new RequestBluetoothPermissionCommand();
        // A permission request made while detached is asked once when a view attaches, not on
        // every later attach.
        this.mViewCommands.beforeApply(requestBluetoothPermissionCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.requestBluetoothPermission();}

        this.mViewCommands.afterApply(requestBluetoothPermissionCommand);
    }

    @Override
    public void requestEnableLocation()
    {
        RequestEnableLocationCommand requestEnableLocationCommand = new RequestEnableLocationCommand();
        // Like the other one-shot commands, it is removed from the queue after its first delivery.
        this.mViewCommands.beforeApply(requestEnableLocationCommand);

        if (this.hasNotView()) return;

        for(LoginView view : this.mViews) {view.requestEnableLocation();}

        this.mViewCommands.afterApply(requestEnableLocationCommand);
    }

    /**
     * apply replays the show flag to a view attaching later; only the newest ShowProgressCommand
     * survives in the queue.
     */
    public class ShowProgressCommand extends ViewCommand<LoginView>
    {
        public final boolean show;
        ShowProgressCommand(boolean show)
        {
            // The string is the command's tag; the class argument selects how the queue keeps or
            // drops it.
            super("showProgress", AddToEndSingleStrategy.class);
            this.show = show;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showProgress(this.show);
        }
    }

    /**
     * loginType holds the LoginMethod int, so setupLoginMethod(EMAIL) stores 1 here and apply
     * passes 1 back.
     */
    public class SetupLoginMethodCommand extends ViewCommand<LoginView>
    {
        public final int loginType;
        SetupLoginMethodCommand(int loginType)
        {
            super("setupLoginMethod", OneExecutionStateStrategy.class);
            this.loginType = loginType;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.setupLoginMethod(this.loginType);
        }
    }

    /**
     * Both strings are final, so a replay always gives the pair exactly as first sent.
     */
    public class ShowSupportPhoneNumberCommand extends ViewCommand<LoginView>
    {
        public final String phoneNumber;
        public final String phoneMask;
        ShowSupportPhoneNumberCommand(String phoneNumber, String phoneMask)
        {
            super("showSupportPhoneNumber", AddToEndSingleStrategy.class);

            this.phoneNumber = phoneNumber;
            this.phoneMask = phoneMask;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showSupportPhoneNumber(this.phoneNumber, this.phoneMask);
        }
    }

    /**
     * needShow is read only in apply, on the single delivery allowed by OneExecutionStateStrategy.
     */
    public class ShowTechMenuCommand extends ViewCommand<LoginView>
    {
        public final boolean needShow;
        ShowTechMenuCommand(boolean needShow)
        {
            super("showTechMenu", OneExecutionStateStrategy.class);
            this.needShow = needShow;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showTechMenu(this.needShow);
        }
    }

    /**
     * An empty list is stored and delivered like any other; nothing here skips it.
     */
    public class ShowLoginInputErrorsCommand extends ViewCommand<LoginView>
    {
        public final ArrayList<LoginInputError> loginInputErrors;
        ShowLoginInputErrorsCommand(ArrayList<LoginInputError> loginInputErrors)
        {
            super("showLoginInputErrors", OneExecutionStateStrategy.class);
            this.loginInputErrors = loginInputErrors;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showLoginInputErrors(this.loginInputErrors);
        }
    }

    /**
     * message is passed through unchanged, null included.
     */
    public class ShowSignInErrorCommand extends ViewCommand<LoginView>
    {
        public final String message;
        ShowSignInErrorCommand(String message)
        {
            super("showSignInError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showSignInError(this.message);
        }
    }

    /**
     * Carries no data; its only job is to repeat showMap once for a view that missed it.
     */
    public class ShowMapCommand extends ViewCommand<LoginView>
    {
        ShowMapCommand()
        {
            super("showMap", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView selfmvpView)
        {
            selfmvpView.showMap();
        }
    }

    /**
     * apply hands both stored strings back in the same order as setInputData's parameters.
     */
    public class SetInputDataCommand extends ViewCommand<LoginView>
    {
        public final String login;
        public final String password;
        SetInputDataCommand(String login, String password)
        {
            super("setInputData", OneExecutionStateStrategy.class);
            this.login = login;
            this.password = password;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.setInputData(this.login, this.password);
        }
    }

    /**
     * Kept by AddToEndSingleStrategy, so a view that attaches later sees the last login-validity
     * flag.
     */
    public class ShowLoginValidityCommand extends ViewCommand<LoginView>
    {
        public final boolean isValid;
        ShowLoginValidityCommand(boolean isValid)
        {
            super("showLoginValidity", AddToEndSingleStrategy.class);
            this.isValid = isValid;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showLoginValidity(this.isValid);
        }
    }

    /**
     * Kept separately from ShowLoginValidityCommand because the queue compares command classes.
     */
    public class ShowPasswordValidityCommand extends ViewCommand<LoginView>
    {
        public final boolean isValid;
        ShowPasswordValidityCommand(boolean isValid)
        {
            super("showPasswordValidity", AddToEndSingleStrategy.class);
            this.isValid = isValid;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showPasswordValidity(this.isValid);
        }
    }

    /**
     * apply repeats setBluetoothControlState with the stored int.
     */
    public class SetBluetoothControlStateCommand extends ViewCommand<LoginView>
    {
        public final int connecting;
        SetBluetoothControlStateCommand(int connecting)
        {
            super("setBluetoothControlState", OneExecutionStateStrategy.class);
            this.connecting = connecting;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.setBluetoothControlState(this.connecting);
        }
    }

    /**
     * errorCode is final and is read once, on delivery.
     */
    public class ShowCarBluetoothErrorCommand extends ViewCommand<LoginView>
    {
        public final int errorCode;
        ShowCarBluetoothErrorCommand(int errorCode)
        {
            super("showCarBluetoothError", OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.showCarBluetoothError(this.errorCode);
        }
    }

    /**
     * No arguments; apply repeats the permission request on the single replay.
     */
    public class RequestBluetoothPermissionCommand extends ViewCommand<LoginView>
    {
        RequestBluetoothPermissionCommand()
        {
            super("requestBluetoothPermission", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.requestBluetoothPermission();
        }
    }

    /**
     * No arguments; apply repeats the location request, after which the queue drops the command.
     */
    public class RequestEnableLocationCommand extends ViewCommand<LoginView>
    {
        RequestEnableLocationCommand()
        {
            super("requestEnableLocation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView mvpView)
        {
            mvpView.requestEnableLocation();
        }
    }
}
