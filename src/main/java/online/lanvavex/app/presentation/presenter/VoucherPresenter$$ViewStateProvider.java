/*
 * Gives Moxy the view state for the voucher presenter, creating a new VoucherView$$State on each
 * getViewState call.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import online.lanvavex.app.presentation.view.VoucherView$$State;

public class VoucherPresenter$$ViewStateProvider
    extends ViewStateProvider {
  @Override
  public MvpViewState<? extends MvpView> getViewState() {
    return new VoucherView$$State();
  }
}
