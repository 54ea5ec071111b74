/*
 * Queues each initListRegion call as a command, then forwards it to every attached view; a view
 * that attaches later has the queue replayed. AddToEndStrategy keeps every call, so calling with
 * true and then false replays both in order on attach, ending with false.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

public class RegionSelectionView$$State extends MvpViewState<RegionSelectionView> implements RegionSelectionView {

    @Override
    public void initListRegion(boolean isShowPrivate) {
        InitListRegionCommand initListRegionCommand
                = new InitListRegionCommand(isShowPrivate);
        mViewCommands.beforeApply(initListRegionCommand);

        if (hasNotView()) {
            return;
        }

        for(RegionSelectionView view : mViews) {
            view.initListRegion(isShowPrivate);
        }

        mViewCommands.afterApply(initListRegionCommand);
    }

    public class InitListRegionCommand extends ViewCommand<RegionSelectionView> {
        public final boolean isShowPrivate;

        InitListRegionCommand(boolean isShowPrivate) {
            super("initListRegion", AddToEndStrategy.class);
            this.isShowPrivate = isShowPrivate;
        }

        @Override
        public void apply(RegionSelectionView view) {
            view.initListRegion(isShowPrivate);
        }
    }
}
