/*
 * Each getViewState call returns a fresh LoadingView$$State, typed as an MvpViewState, for the MVP
 * library's ViewStateProvider contract.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.LoadingView$$State;

public class LoadingPresenter$$ViewStateProvider
    extends ViewStateProvider {
  @Override
  public MvpViewState<? extends MvpView> getViewState() {
    return new LoadingView$$State();
  }
}
