/*
 * Records each showProfileData call as a command in the Moxy view-state queue and forwards it to
 * every attached ProfileView, so a view attaching later can have the queued calls replayed.
 */
package online.lanvavex.app.presentation.view

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import online.lanvavex.app.DataModels.UserData

class `ProfileView$$State` : MvpViewState<ProfileView>(), ProfileView {
    override fun showProfileData(userData: UserData?) {
        val command = ShowProfileDataCommand(userData)
        mViewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in mViews) {
            view.showProfileData(userData)
        }
        mViewCommands.afterApply(command)

    }

    /**
     * AddToEndStrategy appends every call without dropping earlier ones, so repeated profile
     * updates all stay queued and replay in order.
     */
    inner class ShowProfileDataCommand(val userData: UserData?) : ViewCommand<ProfileView>("showProfileData", AddToEndStrategy::class.java) {
        override fun apply(view: ProfileView) {
            view.showProfileData(userData)
        }
    }


}
