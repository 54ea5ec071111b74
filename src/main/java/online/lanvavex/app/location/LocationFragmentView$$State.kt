package online.lanvavex.app.location

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy

/**
 * Holds the view state for LocationFragmentView. Each initListRegion call becomes a command that
 * is queued with AddToEndStrategy. The command is replayed to views that attach later and
 * forwarded at once to views already attached.
 */
class `LocationFragmentView$$State` :
    MvpViewState<LocationFragmentView>(), LocationFragmentView {
    inner class InitListRegionCommand internal constructor(@JvmField val isShowPrivate: Boolean) :
        ViewCommand<LocationFragmentView>(
            "initListRegion",
            AddToEndStrategy::class.java
        ) {

        override fun apply(view: LocationFragmentView) {
            view.initListRegion(isShowPrivate)
        }
    }

    override fun initListRegion(isShowPrivate: Boolean) {
        val command = InitListRegionCommand(isShowPrivate)
        mViewCommands.beforeApply(command)
        // With no view attached, the command stays queued for replay only, and afterApply is not
        // reached.
        if (hasNotView()) {
            return
        }

        for (view in mViews) {
            view.initListRegion(isShowPrivate)
        }

        mViewCommands.afterApply(command)
    }


}
