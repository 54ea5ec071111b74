/*
 * Queues each RateAppView call as a command and forwards it to every attached view. Each method
 * runs in the same order: update the queue with beforeApply, stop if no view is attached, call
 * each view, then afterApply. showFeedbackField uses AddToEndSingleStrategy, so its latest value
 * stays queued and is replayed when a view attaches. The redirect and close calls use
 * OneExecutionStateStrategy: they wait in the queue while no view is attached, run once, and are
 * then removed, so reattaching does not repeat a navigation or close.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

public class RateAppView$$State extends MvpViewState<RateAppView> implements RateAppView {

    @Override
    public void showFeedbackField(boolean isNeedShow) {
        ShowFeedbackFieldCommand showFeedbackFieldCommand
                = new ShowFeedbackFieldCommand(isNeedShow);
        mViewCommands.beforeApply(showFeedbackFieldCommand);

        if (hasNotView()) {
            return;
        }

        for(RateAppView view : mViews) {
            view.showFeedbackField(isNeedShow);
        }

        mViewCommands.afterApply(showFeedbackFieldCommand);
    }

    @Override
    public void redirectToAppPage() {
        RedirectToAppPageCommand redirectToAppPageCommand
                = new RedirectToAppPageCommand();
        // If no view is attached, the command stays queued here and runs once on the next attach
        // instead of being lost.
        mViewCommands.beforeApply(redirectToAppPageCommand);

        if (hasNotView()) {
            return;
        }

        for(RateAppView view : mViews) {
            view.redirectToAppPage();
        }

        // Under OneExecutionStateStrategy, afterApply removes the command now that it has run, so
        // the redirect is not replayed to a view attaching later.
        mViewCommands.afterApply(redirectToAppPageCommand);
    }

    @Override
    public void redirectToEmail(int rating, String feedback) {
        RedirectToEmailCommand redirectToEmailCommand
                = new RedirectToEmailCommand(rating, feedback);
        mViewCommands.beforeApply(redirectToEmailCommand);

        if (hasNotView()) {
            return;
        }

        for(RateAppView view : mViews) {
            view.redirectToEmail(rating, feedback);
        }

        mViewCommands.afterApply(redirectToEmailCommand);
    }

    @Override
    public void close() {
        CloseCommand closeCommand
                = new CloseCommand();
        mViewCommands.beforeApply(closeCommand);

        if (hasNotView()) {
            return;
        }

        for(RateAppView view : mViews) {
            view.close();
        }

        mViewCommands.afterApply(closeCommand);
    }

    public class ShowFeedbackFieldCommand extends ViewCommand<RateAppView> {
        /**
         * The latest true or false wins: any queued command of this class is removed before this
         * one is added.
         */
        public final boolean isNeedShow;

        ShowFeedbackFieldCommand(boolean isNeedShow) {
            super("showFeedbackField", AddToEndSingleStrategy.class);
            this.isNeedShow = isNeedShow;
        }

        @Override
        public void apply(RateAppView view) {
            view.showFeedbackField(isNeedShow);
        }
    }

    public class RedirectToAppPageCommand extends ViewCommand<RateAppView> {
        RedirectToAppPageCommand() {
            super("redirectToAppPage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RateAppView view) {
            view.redirectToAppPage();
        }
    }

    public class RedirectToEmailCommand extends ViewCommand<RateAppView> {
        public final int rating;
        /**
         * Stored under the name feedBack but passed back as the feedback argument of
         * redirectToEmail on apply.
         */
        public final String feedBack;

        RedirectToEmailCommand(int rating, String feedback) {
            super("redirectToEmail", OneExecutionStateStrategy.class);
            this.rating = rating;
            this.feedBack = feedback;
        }

        @Override
        public void apply(RateAppView view) {
            view.redirectToEmail(rating, feedBack);
        }
    }

    public class CloseCommand extends ViewCommand<RateAppView> {
        CloseCommand() {
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(RateAppView view) {
            view.close();
        }
    }
}
