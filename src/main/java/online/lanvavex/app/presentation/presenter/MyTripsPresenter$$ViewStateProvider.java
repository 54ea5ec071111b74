/*
 * Supplies Moxy with a view state object for MyTripsPresenter. Each call here creates a new
 * MyTripsView$$State.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.MyTripsView$$State;

public class MyTripsPresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new MyTripsView$$State();
	}
}
