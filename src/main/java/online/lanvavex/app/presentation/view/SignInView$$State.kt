/*
 * Buffers sign-in screen calls for the Moxy view state: each SignInView method wraps its arguments
 * in a command, hands it to the command queue, and, if views are attached, makes the same call on
 * each of them. Each inner command class names its method and a strategy that decides how the
 * queue keeps it, and its apply repeats the call on a view that attaches later. Every method runs
 * the same steps in the same order: queue, return early when no view is attached, dispatch, then
 * finish with afterApply.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import online.lanvavex.app.DataModels.CaptchaModel

class `SignInView$$State` : MvpViewState<SignInView>(), SignInView {
    /**
     * Queuing comes before the view check, so a call made while no view is attached is still kept
     * and reaches the view once it attaches; every method below repeats this pattern.
     */
    override fun showSubmitButton(isNeedShow: Boolean) {
        val command = ShowSubmitButtonCommand(isNeedShow)
        // beforeApply lets the command's strategy place it in the queue, for example by replacing
        // an earlier command of the same kind.
        mViewCommands.beforeApply(command)
        // With no view attached the method stops here and afterApply is skipped, leaving the
        // command queued for replay.
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showSubmitButton(isNeedShow)
        }
        // afterApply runs only after every attached view got the call; for a one-shot strategy
        // this is the step that takes the command back out of the queue.
        mViewCommands.afterApply(command)

    }

    override fun setPhoneNumber(phoneNumber: String) {
        val command = SetPhoneNumberCommand(phoneNumber)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.setPhoneNumber(phoneNumber)
        }
        mViewCommands.afterApply(command)
    }

    override fun showSmsVerificationScreen() {
        val command = ShowSmsVerificationScreenCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showSmsVerificationScreen()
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
     * Because ShowErrorCommand is one-shot, an error shown to attached views is not replayed
     * later, while one raised with no view stays queued until a view receives it.
     */
    override fun showError(errorCode: SignInView.ErrorCode, message: String?) {
        val command = ShowErrorCommand(errorCode, message)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showError(errorCode, message)
        }
        mViewCommands.afterApply(command)

    }

    override fun showTechMenu() {
        val command = ShowTechMenuCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showTechMenu()
        }
        mViewCommands.afterApply(command)

    }

    override fun showCaptcha(captcha: CaptchaModel) {
        val command = ShowCaptchaCommand(captcha)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showCaptcha(captcha)
        }
        mViewCommands.afterApply(command)

    }

    /**
     * The captcha model is held in the command unchanged, so a replay passes the same object the
     * presenter supplied.
     */
    override fun startSmsUserConsentWithoutCaptcha(captcha: CaptchaModel) {
        val command = StartSmsUserConsentWithoutCaptchaCommand(captcha)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.startSmsUserConsentWithoutCaptcha(captcha)
        }
        mViewCommands.afterApply(command)

    }

    override fun hideCaptcha() {
        val command = HideCaptchaCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.hideCaptcha()
        }
        mViewCommands.afterApply(command)

    }

    override fun stopRefreshAnimation() {
        val command = StopRefreshAnimationCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.stopRefreshAnimation()
        }
        mViewCommands.afterApply(command)
    }

    override fun startSmsUserConsent() {
        val command = StartSmsUserConsentCommand()
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.startSmsUserConsent()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Every command here except ShowErrorCommand uses AddToEndSingleStrategy: the queue keeps only
     * the newest command of that kind and moves it to the end, so a reattached view sees only the
     * last submit button state.
     */
    inner class ShowSubmitButtonCommand(val isNeedShow: Boolean) : ViewCommand<SignInView>("showSubmitButton", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showSubmitButton(isNeedShow)
        }
    }

    /**
     * The phone number string is captured at call time, and a replay restores the last number set
     * rather than any earlier one.
     */
    inner class SetPhoneNumberCommand(val phoneNumber: String): ViewCommand<SignInView>("setPhoneNumber",AddToEndSingleStrategy::class.java){
        override fun apply(view: SignInView) {
            view.setPhoneNumber(phoneNumber)
        }

    }

    inner class ShowSmsVerificationScreenCommand : ViewCommand<SignInView>("showSmsVerificationScreen", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showSmsVerificationScreen()
        }
    }

    /**
     * Example: showLoading(true) followed by showLoading(false) leaves only the false command
     * queued, so a view attaching afterwards is not left showing a loader.
     */
    inner class ShowLoadingCommand(val isNeedShow: Boolean) : ViewCommand<SignInView>("showLoading", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showLoading(isNeedShow)
        }
    }

    /**
     * Both the error code and the nullable message live in the command until it is delivered once,
     * after which the one-shot strategy drops it.
     */
    inner class ShowErrorCommand(val errorCode: SignInView.ErrorCode, val message: String?) : ViewCommand<SignInView>("showError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showError(errorCode, message)
        }
    }

    inner class ShowTechMenuCommand : ViewCommand<SignInView>("showTechMenu", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showTechMenu()
        }
    }

    /**
     * ShowCaptchaCommand and HideCaptchaCommand are separate commands, so the queue can hold both;
     * replay follows queue order, and the most recent of the two sits last.
     */
    inner class ShowCaptchaCommand(val captcha: CaptchaModel) : ViewCommand<SignInView>("showCaptcha", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.showCaptcha(captcha)
        }
    }

    inner class StartSmsUserConsentWithoutCaptchaCommand(val captcha: CaptchaModel) : ViewCommand<SignInView>("startSmsUserConsentWithoutCaptcha", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.startSmsUserConsentWithoutCaptcha(captcha)
        }
    }

    /**
     * Hiding is kept as its own command so that a view attaching after a hide call also ends with
     * the captcha hidden.
     */
    inner class HideCaptchaCommand : ViewCommand<SignInView>("hideCaptcha", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.hideCaptcha()
        }
    }

    inner class StopRefreshAnimationCommand : ViewCommand<SignInView>("stopRefreshAnimation", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.stopRefreshAnimation()
        }
    }

    /**
     * Unlike StartSmsUserConsentWithoutCaptchaCommand this command carries no captcha, yet both
     * are single-kept, so one of each can be queued at once.
     */
    inner class StartSmsUserConsentCommand : ViewCommand<SignInView>("startSmsUserConsent", AddToEndSingleStrategy::class.java) {
        override fun apply(view: SignInView) {
            view.startSmsUserConsent()
        }
    }

}
