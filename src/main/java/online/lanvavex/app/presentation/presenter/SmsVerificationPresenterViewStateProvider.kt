/*
 * Supplies the view state for SmsVerificationPresenter, returning a new SmsVerificationView$$State
 * on every call.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState
import online.lanvavex.app.presentation.view.`SmsVerificationView$$State`

open class `SmsVerificationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `SmsVerificationView$$State`()
    }
}
