package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

import online.lanvavex.app.presentation.view.`ProfileView$$State`

/**
 * Supplies the view state for ProfilePresenter by creating a new `ProfileView$$State` each time
 * getViewState is called.
 */
open class `ProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ProfileView$$State`()
}
