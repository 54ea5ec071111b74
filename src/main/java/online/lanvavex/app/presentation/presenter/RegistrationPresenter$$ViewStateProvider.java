package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.RegistrationView$$State;

/**
 * Gives the Moxy framework the view state that replays commands to RegistrationView after reattach.
 */
public class RegistrationPresenter$$ViewStateProvider extends ViewStateProvider {
	/**
	 * Returns a new state on every call, so no two callers share one queue of commands.
	 */
	@Override
	public  MvpViewState<? extends MvpView>  getViewState() { return  new RegistrationView$$State(); }
}
