/*
 * Hands the MVP library a new LocationFragmentView$$State whenever it asks for this presenter's
 * view state.
 */
package online.lanvavex.app.location;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class LocationFragmentPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new LocationFragmentView$$State();
    }
}
