/*
 * Supplies the view state for MapPresenter: each getViewState call returns a new MapView$$State,
 * which the MVP library holds as that presenter's view state.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.MapView$$State;

public class MapPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new MapView$$State();
    }
}
