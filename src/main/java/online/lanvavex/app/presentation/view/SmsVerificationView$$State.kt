/*
 * Buffers SMS verification screen calls for the Moxy view state: each SmsVerificationView method
 * builds a command, queues it, and if views are attached calls the same method on each of them
 * before afterApply. A view that attaches later gets the queued commands replayed through each
 * command's apply. Most commands keep only their newest instance; errors and code clearing are
 * one-shot, so they reach a view once and then leave the queue.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import online.lanvavex.app.DataModels.SmsToken

class `SmsVerificationView$$State` : MvpViewState<SmsVerificationView>(), SmsVerificationView {
    /**
     * The command is queued before the view check, so a call made with no view attached is still
     * delivered on attach; the other methods follow the same order.
     */
    override fun showSubmitButton(isNeedShow: Boolean) {
        val command = ShowSubmitButtonCommand(isNeedShow)
        mViewCommands.beforeApply(command)
        // Without attached views the method returns before afterApply, so even a one-shot command
        // stays queued until a view receives it.
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showSubmitButton(isNeedShow)
        }
        // For one-shot commands this call removes the command once every attached view has handled
        // it; for the others it leaves the queue as beforeApply set it.
        mViewCommands.afterApply(command)

    }

    override fun setSmsCode(code: String) {
        val command = SetSmsCodeCommand(code)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.setSmsCode(code)
        }
        mViewCommands.afterApply(command)

    }

    override fun showMap() {
        val command = ShowMapCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showMap()
        }
        mViewCommands.afterApply(command)

    }

    /**
     * Errors are one-shot, so an error such as WrongCode shown once is not replayed when the
     * screen is recreated.
     */
    override fun showError(errorCode: SmsVerificationView.ErrorCode) {
        val command = ShowErrorCommand(errorCode)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showError(errorCode)
        }
        mViewCommands.afterApply(command)

    }

    /**
     * The import flag is captured in the command, and a replay uses the value from the latest
     * call.
     */
    override fun showRegistrationScreen(isCanImport: Boolean) {
        val command = ShowRegistrationScreenCommand(isCanImport)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showRegistrationScreen(isCanImport)
        }
        mViewCommands.afterApply(command)
    }

    override fun showChatRegistrationScreen() {
        val command = ShowChatRegistrationScreenCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showChatRegistrationScreen()
        }
        mViewCommands.afterApply(command)
    }

    override fun showPhoneNumber(phoneNumber: String) {
        val command = ShowPhoneNumberCommand(phoneNumber)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showPhoneNumber(phoneNumber)
        }
        mViewCommands.afterApply(command)

    }

    /**
     * The SmsToken object is held as passed, so a replayed status shows whatever that object holds
     * at replay time.
     */
    override fun showTokenStatus(smsToken: SmsToken) {
        val command = ShowTokenStatusCommand(smsToken)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showTokenStatus(smsToken)
        }
        mViewCommands.afterApply(command)
    }

    override fun showLoading(isNeedShow: Boolean) {
        val command = ShowLoadingCommand(isNeedShow)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showLoading(isNeedShow)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Clearing is one-shot so a replay does not wipe a code the user typed after the clear was
     * delivered.
     */
    override fun clearCodeInput() {
        val command = ClearCodeInputCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.clearCodeInput()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndSingleStrategy keeps only the newest command of this kind at the end of the queue;
     * example: showSubmitButton(false) then showSubmitButton(true) leaves only true to replay.
     */
    inner class ShowSubmitButtonCommand(val isNeedShow: Boolean) : ViewCommand<SmsVerificationView>("showSubmitButton", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showSubmitButton(isNeedShow)
        }
    }

    /**
     * Only the latest code set survives in the queue, so a reattached view shows the most recent
     * code.
     */
    inner class SetSmsCodeCommand(val code: String) : ViewCommand<SmsVerificationView>("setSmsCode", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.setSmsCode(code)
        }
    }

    /**
     * Navigation commands such as showMap and the registration screens stay queued under this
     * strategy, so a view that attaches later is replayed into them as well.
     */
    inner class ShowMapCommand : ViewCommand<SmsVerificationView>("showMap", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showMap()
        }
    }

    /**
     * The one-shot strategy drops this command after one delivery, so each error code reaches a
     * view only once.
     */
    inner class ShowErrorCommand(val errorCode: SmsVerificationView.ErrorCode) : ViewCommand<SmsVerificationView>("showError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showError(errorCode)
        }
    }

    inner class ShowRegistrationScreenCommand(val isCanImport: Boolean) : ViewCommand<SmsVerificationView>("showRegistrationScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showRegistrationScreen(isCanImport)
        }
    }

    inner class ShowChatRegistrationScreenCommand : ViewCommand<SmsVerificationView>("showChatRegistrationScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showChatRegistrationScreen()
        }

    }

    inner class ShowPhoneNumberCommand(val phoneNumber: String) : ViewCommand<SmsVerificationView>("showPhoneNumber", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showPhoneNumber(phoneNumber)
        }
    }

    /**
     * Keeps only the newest token status, so earlier statuses are not replayed.
     */
    inner class ShowTokenStatusCommand(val smsToken: SmsToken) : ViewCommand<SmsVerificationView>("showTokenStatus", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showTokenStatus(smsToken)
        }
    }

    inner class ShowLoadingCommand(val isNeedShow: Boolean) : ViewCommand<SmsVerificationView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SmsVerificationView) {
            view.showLoading(isNeedShow)
        }
    }

    /**
     * Unlike the other SmsVerificationView commands except ShowErrorCommand, this one is one-shot
     * and is removed after its first delivery.
     */
    inner class ClearCodeInputCommand : ViewCommand<SmsVerificationView>("clearCodeInput", OneExecutionStateStrategy::class.java)
    {
        override fun apply(view: SmsVerificationView) {
            view.clearCodeInput()
        }
    }


}
