/*
 * Hands Moxy a new RefuelingView$$State on each getViewState() call, serving as the recorded view
 * state for RefuelingPresenter.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.RefuelingView$$State;

public class RefuelingPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new RefuelingView$$State();
    }
}
