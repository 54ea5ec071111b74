/*
 * Supplies Moxy with a view state object for OrderCompletePresenter. Each call here creates a new
 * OrderCompleteView$$State.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.OrderCompleteView$$State;

public class OrderCompletePresenter$$ViewStateProvider extends ViewStateProvider
{
	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new OrderCompleteView$$State();
	}
}
