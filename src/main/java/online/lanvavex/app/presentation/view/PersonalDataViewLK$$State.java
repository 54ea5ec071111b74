/*
 * Records and forwards calls for the personal-data screen through the MVP library's view state.
 * Each method wraps its arguments in a command, lets the command's strategy update the shared
 * mViewCommands queue, calls the method on each view in mViews, then runs afterApply. Most
 * commands use AddToEndSingleStrategy, so the latest input, personal data, bonus info, invitation
 * link, password-changing state and logout are replayed to each view that attaches. The two
 * OneExecutionStateStrategy commands, the success message and the password error, are kept only
 * until one delivery has run.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public class PersonalDataViewLK$$State extends MvpViewState<PersonalDataViewLK> implements PersonalDataViewLK {

    /**
     * Each AddToEndSingleStrategy call replaces the stored command of its own kind and leaves the
     * others in place, so calling setupInput then showPersonalData keeps both. The new command
     * goes to the end of the queue, so replay order follows the latest call of each kind.
     */
    @Override
    public void setupInput(String newPassword, String passwordConfirmation) {
        SetupInputCommand setupInputCommand = new SetupInputCommand(newPassword, passwordConfirmation);
        mViewCommands.beforeApply(setupInputCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.setupInput(newPassword, passwordConfirmation);
        }

        mViewCommands.afterApply(setupInputCommand);
    }

    @Override
    public void showPersonalData(PersonalData personalData) {
        ShowPersonalDataCommand showPersonalDataCommand = new ShowPersonalDataCommand(personalData);
        mViewCommands.beforeApply(showPersonalDataCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showPersonalData(personalData);
        }

        mViewCommands.afterApply(showPersonalDataCommand);
    }

    @Override
    public void showBonusesInfo(BrandingInfo brandingInfo) {
        ShowBonusesInfoCommand showBonusesInfoCommand = new ShowBonusesInfoCommand(brandingInfo);
        mViewCommands.beforeApply(showBonusesInfoCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showBonusesInfo(brandingInfo);
        }

        mViewCommands.afterApply(showBonusesInfoCommand);
    }

    @Override
    public void showInvitationLink(String invitationLink) {
        ShowInvitationLinkCommand showInvitationLinkCommand = new ShowInvitationLinkCommand(invitationLink);
        mViewCommands.beforeApply(showInvitationLinkCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showInvitationLink(invitationLink);
        }

        mViewCommands.afterApply(showInvitationLinkCommand);
    }

    /**
     * If isLoading is sent as true and then false, only the false call is stored, so a view
     * attaching afterwards is not left in the changing state.
     */
    @Override
    public void showPasswordChangingState(boolean isLoading) {
        ShowPasswordChangingStateCommand showPasswordChangingStateCommand = new ShowPasswordChangingStateCommand(isLoading);
        mViewCommands.beforeApply(showPasswordChangingStateCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showPasswordChangingState(isLoading);
        }

        mViewCommands.afterApply(showPasswordChangingStateCommand);
    }

    /**
     * OneExecutionStateStrategy stores this command in beforeApply and removes it in afterApply.
     * With no view attached, the return below skips afterApply, so the message waits in the queue
     * and is shown once by the first view that attaches.
     */
    @Override
    public void showPasswordChangedSuccessfullyMessage() {
        ShowPasswordChangedSuccessfullyMessageCommand showPasswordChangedSuccessfullyMessageCommand = new ShowPasswordChangedSuccessfullyMessageCommand();
        mViewCommands.beforeApply(showPasswordChangedSuccessfullyMessageCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showPasswordChangedSuccessfullyMessage();
        }

        mViewCommands.afterApply(showPasswordChangedSuccessfullyMessageCommand);
    }

    /**
     * This uses the same one-shot handling as the success message: it is delivered once, either
     * now to the attached views or later on the first attach, and not again after that.
     */
    @Override
    public void showPasswordChangeError(@ErrorCode int errorCode, String errorMsg) {
        ShowPasswordChangeErrorCommand showPasswordChangeErrorCommand = new ShowPasswordChangeErrorCommand(errorCode, errorMsg);
        mViewCommands.beforeApply(showPasswordChangeErrorCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.showPasswordChangeError(errorCode, errorMsg);
        }

        mViewCommands.afterApply(showPasswordChangeErrorCommand);
    }

    /**
     * logout uses AddToEndSingleStrategy, so once called it stays stored and is replayed to each
     * view that attaches later, not just once.
     */
    @Override
    public void logout() {
        LogoutCommand logoutCommand = new LogoutCommand();
        mViewCommands.beforeApply(logoutCommand);

        if (hasNotView()) return;

        for (PersonalDataViewLK view : mViews) {
            view.logout();
        }

        mViewCommands.afterApply(logoutCommand);
    }

    public class SetupInputCommand extends ViewCommand<PersonalDataViewLK> {

        /**
         * The passwords are held as given and stay in the queue after delivery, for as long as the
         * view state lives, until another setupInput replaces them.
         */
        public final String newPassword;
        public final String passwordConfirmation;

        SetupInputCommand(String newPassword, String passwordConfirmation) {
            super("setupInput", AddToEndSingleStrategy.class);
            this.newPassword = newPassword;
            this.passwordConfirmation = passwordConfirmation;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.setupInput(newPassword, passwordConfirmation);
        }
    }

    public class ShowPersonalDataCommand extends ViewCommand<PersonalDataViewLK> {

        public final PersonalData personalData;

        ShowPersonalDataCommand(PersonalData personalData) {
            super("showPersonalData", AddToEndSingleStrategy.class);
            this.personalData = personalData;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showPersonalData(personalData);
        }
    }

    /**
     * Bonus info is stored like the other AddToEndSingleStrategy data, so a re-attached view gets
     * the last BrandingInfo passed.
     */
    public class ShowBonusesInfoCommand extends ViewCommand<PersonalDataViewLK> {

        public final BrandingInfo brandingInfo;

        ShowBonusesInfoCommand(BrandingInfo brandingInfo) {
            super("showBonusesInfo", AddToEndSingleStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showBonusesInfo(brandingInfo);
        }
    }

    public class ShowInvitationLinkCommand extends ViewCommand<PersonalDataViewLK> {

        public final String invitationLink;

        ShowInvitationLinkCommand(String invitationLink) {
            super("showInvitationLink", AddToEndSingleStrategy.class);
            this.invitationLink = invitationLink;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showInvitationLink(invitationLink);
        }
    }

    public class ShowPasswordChangingStateCommand extends ViewCommand<PersonalDataViewLK> {

        /**
         * The field is named differently from the isLoading parameter but holds the same flag
         * passed to showPasswordChangingState.
         */
        public final boolean isPasswordChangingState;

        ShowPasswordChangingStateCommand(boolean isPasswordChangingState) {
            super("showPasswordChangingState", AddToEndSingleStrategy.class);
            this.isPasswordChangingState = isPasswordChangingState;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showPasswordChangingState(isPasswordChangingState);
        }
    }

    public class ShowPasswordChangedSuccessfullyMessageCommand extends ViewCommand<PersonalDataViewLK> {

        ShowPasswordChangedSuccessfullyMessageCommand() {
            // OneExecutionStateStrategy here matches the annotation on
            // PersonalDataViewLK.showPasswordChangedSuccessfullyMessage.
            super("showPasswordChangedSuccessfullyMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showPasswordChangedSuccessfullyMessage();
        }
    }

    public class ShowPasswordChangeErrorCommand extends ViewCommand<PersonalDataViewLK> {

        public final int errorCode;
        public final String message;

        ShowPasswordChangeErrorCommand(int errorCode, String message) {
            super("showPasswordChangeError", OneExecutionStateStrategy.class);
            this.errorCode = errorCode;
            this.message = message;
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.showPasswordChangeError(errorCode, message);
        }
    }

    /**
     * A LogoutCommand has no fields, so every instance is alike and the strategy keeps at most one
     * of them.
     */
    public class LogoutCommand extends ViewCommand<PersonalDataViewLK> {

        LogoutCommand() {
            super("logout", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PersonalDataViewLK view) {
            view.logout();
        }
    }
}
