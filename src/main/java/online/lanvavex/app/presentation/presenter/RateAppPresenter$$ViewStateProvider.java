/*
 * Gives Moxy a fresh RateAppView$$State each time getViewState() is called, serving as the view
 * state for RateAppPresenter.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.RateAppView$$State;

public class RateAppPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new RateAppView$$State();
    }
}
