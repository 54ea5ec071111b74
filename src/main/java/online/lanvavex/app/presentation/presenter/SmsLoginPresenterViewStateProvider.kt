/*
 * Supplies the view state for SmsLoginPresenter, returning a new SignInView$$State on each call.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import online.lanvavex.app.presentation.view.`SignInView$$State`

open class `SmsLoginPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SignInView$$State`()
    }
}
