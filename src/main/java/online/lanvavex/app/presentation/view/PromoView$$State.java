/*
 * Records each PromoView call as a command in the Moxy view-state queue, then forwards it to every
 * attached view. A view that attaches later, for example after recreation, gets the queued calls
 * replayed through each command's apply. All three calls use AddToEndSingleStrategy, so the queue
 * holds at most the latest command of each kind. Every method follows the same order: build the
 * command, let the strategy update the queue, return early if no view is attached, otherwise call
 * each view and let the strategy finish.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public class PromoView$$State extends MvpViewState<PromoView> implements PromoView {

    @Override
    public void showPromoInstruction(BrandingInfo brandingInfo) {
        ShowPromoInstructionCommand showPromoInstructionCommand
                = new ShowPromoInstructionCommand(brandingInfo);
        // beforeApply runs before the view check so the call is queued even with no view attached.
        // With AddToEndSingleStrategy an older ShowPromoInstructionCommand is dropped first, so
        // two calls leave only the second brandingInfo to replay.
        mViewCommands.beforeApply(showPromoInstructionCommand);

        if (hasNotView()) {
            return;
        }

        for(PromoView view : mViews) {
            view.showPromoInstruction(brandingInfo);
        }

        // For AddToEndSingleStrategy, afterApply leaves the command in the queue, so it replays on
        // the next attach.
        mViewCommands.afterApply(showPromoInstructionCommand);
    }

    @Override
    public void showPromoCode(String promoCode) {
        ShowPromoCodeCommand showPromoCodeCommand
                = new ShowPromoCodeCommand(promoCode);
        mViewCommands.beforeApply(showPromoCodeCommand);

        if (hasNotView()) {
            return;
        }

        for(PromoView view : mViews) {
            view.showPromoCode(promoCode);
        }

        mViewCommands.afterApply(showPromoCodeCommand);
    }

    @Override
    public void showShareDialog(String promoCode, int bonusesCount) {
        ShowShareDialogCommand showShareDialogCommand
                = new ShowShareDialogCommand(promoCode, bonusesCount);
        // promoCode and bonusesCount travel together in one command, so a replay shows the dialog
        // with the pair from the most recent call.
        mViewCommands.beforeApply(showShareDialogCommand);

        if (hasNotView()) {
            return;
        }

        for(PromoView view : mViews) {
            view.showShareDialog(promoCode, bonusesCount);
        }

        mViewCommands.afterApply(showShareDialogCommand);
    }

    /**
     * Holds the argument so apply can repeat the call on a view that attaches after the original
     * call was made.
     */
    public class ShowPromoInstructionCommand extends ViewCommand<PromoView> {
        public final BrandingInfo brandingInfo;

        ShowPromoInstructionCommand(BrandingInfo brandingInfo) {
            super("showPromoInstruction", AddToEndSingleStrategy.class);
            this.brandingInfo = brandingInfo;
        }

        @Override
        public void apply(PromoView view) {
            view.showPromoInstruction(brandingInfo);
        }
    }

    public class ShowPromoCodeCommand extends ViewCommand<PromoView> {
        public final String promoCode;

        ShowPromoCodeCommand(String promoCode) {
            super("showPromoCode", AddToEndSingleStrategy.class);
            this.promoCode = promoCode;
        }

        @Override
        public void apply(PromoView view) {
            view.showPromoCode(promoCode);
        }
    }

    public class ShowShareDialogCommand extends ViewCommand<PromoView> {
        public final String promoCode;
        public final int bonusesCount;

        ShowShareDialogCommand(String promoCode, int bonusesCount) {
            super("showShareDialog", AddToEndSingleStrategy.class);
            this.promoCode = promoCode;
            this.bonusesCount = bonusesCount;
        }

        @Override
        public void apply(PromoView view) {
            view.showShareDialog(promoCode, bonusesCount);
        }
    }
}
