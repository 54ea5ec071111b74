/*
 * Stands between a presenter and the attached LoadingView screens. Each LoadingView method wraps
 * its arguments in a small command object and lets the command queue decide whether to keep it. It
 * then forwards the call to every attached view and finally tells the queue the command was
 * applied. The nested command classes hold the arguments and replay the call through apply when
 * the queue re-executes stored commands on a view that attaches later. Only showTechMenu uses
 * AddToEndSingleStrategy, so only its latest state is kept for replay; every other command uses
 * SkipStrategy, which stores nothing, so those calls reach only views attached at the moment of
 * the call.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import online.lanvavex.app.Activities.LoadingActivity;
import online.lanvavex.app.DataModels.Coordinates;
import online.lanvavex.app.DataModels.Location;
import online.lanvavex.app.DataModels.brandinginfo.AuthMode;

/**
 * All state is the mViewCommands queue and mViews set from MvpViewState, so every method follows
 * the same four steps, and a call's replay behaviour is changed only through the strategy class
 * given in its command's constructor.
 */
public class LoadingView$$State extends MvpViewState<LoadingView> implements LoadingView
{
    @Override
    public void showTechMenu(boolean show)
    {
        ShowTechMenuCommand showTechMenuCommand = new ShowTechMenuCommand(show);
        // beforeApply runs before the view check so the strategy can queue the command even when
        // no view is attached; calling showTechMenu(true) then showTechMenu(false) while detached
        // leaves only the false command queued.
        this.mViewCommands.beforeApply(showTechMenuCommand);

        // With no attached view the method stops here and afterApply is skipped, so whatever
        // beforeApply stored is all a later view receives.
        if (this.hasNotView()) return;

        // Attached views get the call directly here, not through the command's apply.
        for(LoadingView view : this.mViews) {view.showTechMenu(show);}

        // afterApply tells the strategy the command was delivered; it runs only when at least one
        // view was attached.
        this.mViewCommands.afterApply(showTechMenuCommand);
    }

    @Override
    public void showLoginScreen(AuthMode authMode)
    {
        ShowLoginScreenCommand showLoginScreenCommand = new ShowLoginScreenCommand(authMode);
        // SkipStrategy stores nothing in beforeApply, so if no view is attached right now the
        // login-screen request is dropped, not replayed later.
        this.mViewCommands.beforeApply(showLoginScreenCommand);

        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.showLoginScreen(authMode);}

        this.mViewCommands.afterApply(showLoginScreenCommand);
    }

    @Override
    public void showMapScreen()
    {
        ShowMapScreenCommand showMapScreenCommand = new ShowMapScreenCommand();
        this.mViewCommands.beforeApply(showMapScreenCommand);

        // A map-screen request made while detached is lost for the same reason: SkipStrategy keeps
        // no copy to replay.
        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.showMapScreen();}

        this.mViewCommands.afterApply(showMapScreenCommand);
    }

    @Override
    public void showUpdateAppMessage()
    {
        ShowUpdateAppMessageCommand showUpdateAppMessageCommand = new ShowUpdateAppMessageCommand();
        this.mViewCommands.beforeApply(showUpdateAppMessageCommand);

        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.showUpdateAppMessage();}

        this.mViewCommands.afterApply(showUpdateAppMessageCommand);
    }

    @Override
    public void setBluetoothControlState(int state)
    {
        // The int state is forwarded unchanged; nothing here gives meaning to its values.
        SetBluetoothControlStateCommand setBluetoothControlStateCommand = new SetBluetoothControlStateCommand(state);
        this.mViewCommands.beforeApply(setBluetoothControlStateCommand);

        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.setBluetoothControlState(state);}

        this.mViewCommands.afterApply(setBluetoothControlStateCommand);
    }

    @Override
    public void showCarBluetoothError(int errorCode)
    {
        ShowCarBluetoothErrorCommand showCarBluetoothErrorCommand = new ShowCarBluetoothErrorCommand(errorCode);
        // errorCode is passed through as given; no range is checked.
        this.mViewCommands.beforeApply(showCarBluetoothErrorCommand);

        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.showCarBluetoothError(errorCode);}

        this.mViewCommands.afterApply(showCarBluetoothErrorCommand);
    }

    @Override
    public void requestBluetoothPermission()
    {
        RequestBluetoothPermissionCommand requestBluetoothPermissionCommand = new RequestBluetoothPermissionCommand();
        this.mViewCommands.beforeApply(requestBluetoothPermissionCommand);

        // A permission request made while no view is attached is not retried later.
        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.requestBluetoothPermission();}

        this.mViewCommands.afterApply(requestBluetoothPermissionCommand);
    }

    @Override
    public void requestEnableLocation()
    {
        RequestEnableLocationCommand requestEnableLocationCommand = new RequestEnableLocationCommand();
        this.mViewCommands.beforeApply(requestEnableLocationCommand);

        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.requestEnableLocation();}

        this.mViewCommands.afterApply(requestEnableLocationCommand);
    }

    @Override
    public void nextActivity(LoadingActivity.State state, Location region, String countryID, Coordinates coordinates)
    {
        // All four arguments, null or not, go to the command and to each view unchanged; nothing
        // here checks them.
        NextActivityCommand nextActivityCommand = new NextActivityCommand(state, region, countryID, coordinates);
        this.mViewCommands.beforeApply(nextActivityCommand);

        // Under SkipStrategy a navigation request made while no view is attached never reaches the
        // screen.
        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.nextActivity(state, region, countryID, coordinates);}

        this.mViewCommands.afterApply(nextActivityCommand);
    }

    @Override
    public void successRequestFirebase()
    {
        SuccessRequestFirebaseCommand successRequestFirebaseCommand = new SuccessRequestFirebaseCommand();
        this.mViewCommands.beforeApply(successRequestFirebaseCommand);

        if (this.hasNotView()) return;

        // Every attached view gets the notice; with several views attached, each reacts on its
        // own.
        for(LoadingView view : this.mViews) {view.successRequestFirebase();}

        this.mViewCommands.afterApply(successRequestFirebaseCommand);
    }

    @Override
    public void showRetry()
    {
        ShowRetryCommand showRetryCommand = new ShowRetryCommand();
        this.mViewCommands.beforeApply(showRetryCommand);

        // If the retry prompt is sent while detached, no view will show it later.
        if (this.hasNotView()) return;

        for(LoadingView view : this.mViews) {view.showRetry();}

        this.mViewCommands.afterApply(showRetryCommand);
    }

    @Override
    public void chatRegistration()
    {
        ChatRegistrationCommand chatRegistrationCommand = new ChatRegistrationCommand();
        this.mViewCommands.beforeApply(chatRegistrationCommand);

        if (this.hasNotView()) return;

        // Like the other SkipStrategy calls, this reaches only views attached right now.
        for(LoadingView view : this.mViews) {view.chatRegistration();}

        this.mViewCommands.afterApply(chatRegistrationCommand);
    }

    /**
     * AddToEndSingleStrategy removes any earlier queued ShowTechMenuCommand when a new one
     * arrives, so apply replays only the newest show flag to a view that attaches later.
     */
    public class ShowTechMenuCommand extends ViewCommand<LoadingView>
    {
        public final boolean show;
        ShowTechMenuCommand(boolean show)
        {
            // The first argument is the tag the library stores with the command; the second picks
            // how the queue treats it.
            super("showTechMenu", AddToEndSingleStrategy.class);
            this.show = show;
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showTechMenu(this.show);
        }
    }

    /**
     * apply is used only when the queue replays stored commands, and SkipStrategy never stores
     * them, so the direct loop in showLoginScreen is this command's real delivery path.
     */
    public class ShowLoginScreenCommand extends ViewCommand<LoadingView>
    {
        public final AuthMode authMode;
        ShowLoginScreenCommand(AuthMode authMode)
        {
            super("showLoginScreen", SkipStrategy.class);
            this.authMode = authMode;
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showLoginScreen(this.authMode);
        }
    }

    public class ShowMapScreenCommand extends ViewCommand<LoadingView>
    {
        ShowMapScreenCommand()
        {
            super("showMapScreen", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showMapScreen();
        }
    }

    public class ShowUpdateAppMessageCommand extends ViewCommand<LoadingView>
    {
        ShowUpdateAppMessageCommand()
        {
            super("showUpdateAppMessage", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showUpdateAppMessage();
        }
    }

    /**
     * state is final and public, set once here and read by apply.
     */
    public class SetBluetoothControlStateCommand extends ViewCommand<LoadingView>
    {
        public final int state;
        SetBluetoothControlStateCommand(int state)
        {
            super("setBluetoothControlState", SkipStrategy.class);
            this.state = state;
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.setBluetoothControlState(this.state);
        }
    }

    public class ShowCarBluetoothErrorCommand extends ViewCommand<LoadingView>
    {
        public final int errorCode;
        ShowCarBluetoothErrorCommand(int errorCode)
        {
            super("showCarBluetoothError", SkipStrategy.class);
            this.errorCode = errorCode;
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showCarBluetoothError(this.errorCode);
        }
    }

    public class RequestBluetoothPermissionCommand extends ViewCommand<LoadingView>
    {
        RequestBluetoothPermissionCommand()
        {
            super("requestBluetoothPermission", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.requestBluetoothPermission();
        }
    }

    public class RequestEnableLocationCommand extends ViewCommand<LoadingView>
    {
        RequestEnableLocationCommand()
        {
            super("requestEnableLocation", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.requestEnableLocation();
        }
    }

    /**
     * The four final fields mirror nextActivity's parameters one for one, so apply repeats the
     * original call exactly.
     */
    public class NextActivityCommand extends ViewCommand<LoadingView>
    {
        public final LoadingActivity.State state;
        public final Location region;
        public final String countryID;
        public final Coordinates coordinates;

        NextActivityCommand(LoadingActivity.State state, Location region, String countryID, Coordinates coordinates)
        {
            super("nextActivity", SkipStrategy.class);

            this.state = state;
            this.region = region;
            this.countryID = countryID;
            this.coordinates = coordinates;
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.nextActivity(this.state, this.region, this.countryID, this.coordinates);
        }
    }

    /**
     * Holds no arguments; apply just repeats successRequestFirebase.
     */
    public class SuccessRequestFirebaseCommand extends ViewCommand<LoadingView>
    {
        SuccessRequestFirebaseCommand()
        {
            super("successRequestFirebase", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.successRequestFirebase();
        }
    }

    public class ShowRetryCommand extends ViewCommand<LoadingView>
    {
        ShowRetryCommand()
        {
            super("showRetry", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.showRetry();
        }
    }

    /**
     * Last of the SkipStrategy commands; like the others it is built and handed to the queue but
     * never kept there.
     */
    public class ChatRegistrationCommand extends ViewCommand<LoadingView>
    {
        ChatRegistrationCommand()
        {
            super("chatRegistration", SkipStrategy.class);
        }

        @Override
        public void apply(LoadingView mvpView)
        {
            mvpView.chatRegistration();
        }
    }
}
