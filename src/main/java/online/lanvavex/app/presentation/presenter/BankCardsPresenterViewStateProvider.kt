/*
 * Supplies Moxy with a new BankCardsView$$State instance each time the presenter's view state is
 * requested.
 */
package online.lanvavex.app.presentation.presenter

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

import online.lanvavex.app.presentation.view.`BankCardsView$$State`

class `BankCardsPresenter$$ViewStateProvider`: ViewStateProvider(){
        override fun getViewState(): MvpViewState<out MvpView> = `BankCardsView$$State`()
}
